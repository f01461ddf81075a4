/*
 * Keeps the SettingsStorage that each subclass obtains from its Context, in a package-private
 * field that the age-dependent subclasses read.
 */
package net.pellara.models.thresholds;

import net.pellara.storages.SettingsStorage;

public abstract class LimitsBase implements LimitProvider {

    public LimitsBase(SettingsStorage settingsStorage) {
        settings = settingsStorage;
    }

    SettingsStorage settings;
}
