/*
 * Holds one prize tier: its label and required match count, plus bonus and extra counts that stay
 * -1 unless the constructor receives non-null values.
 */
package com.jallevo.educatednumbers;

public class PrizeTier {
    public String label;
    public Integer matchCount;
    public Integer bonusCount = -1;
    public Integer extraCount = -1;

    public PrizeTier(String label, Integer numbersCount, Integer jCount, Integer eCount) {
        this.label = label;
        this.matchCount = numbersCount;
        if (jCount != null) {
            this.bonusCount = jCount;
        }if (eCount != null) {
            this.extraCount = eCount;
        }
    }
}
