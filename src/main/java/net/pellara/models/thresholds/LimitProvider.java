/*
 * Declares four integer thresholds, read by getter, that every limit class in this package
 * implements.
 */
package net.pellara.models.thresholds;

public interface LimitProvider {
    int getFirstLimit();
    int getSecondLimit();
    int getThirdLimit();
    int getFourthLimit();
}
