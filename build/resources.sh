#!/bin/bash
# Puts each AAR's classes on the class path and builds the resource package with aapt.
# Maven can't use AARs itself.
set -e
framework="$1"
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar-res
unpack() { # aar dir, classes dir
    for aar in "$1"/*/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        rm -rf "$t/aar-res/$name" && mkdir -p "$t/aar-res/$name"
        unzip -qo "$aar" -d "$t/aar-res/$name"
        [ -f "$t/aar-res/$name/classes.jar" ] && unzip -qo "$t/aar-res/$name/classes.jar" -d "$2"
    done
}
unpack $t/aars $t/classes
unpack $t/test-aars $t/test-classes
# core 1.9.0 declares android:lStar (API 31), which the API 29 framework-res lacks.
sed -i '/<attr name="android:lStar"\/>/d' $t/aar-res/core-*/res/values/values.xml
res=(-S src/main/res)
for d in $t/aar-res/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:com.jallevo.educatednumbers \
    -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    -J $t/generated-sources/r -F $t/resources.ap_
