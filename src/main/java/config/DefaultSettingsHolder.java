/*
 * Holds one Settings instance, a DefaultSettings built once at class initialization from five
 * IdGenerator.generate() results and false; every getDefaultSettings call returns that same
 * object.
 */
package config;

import ids.IdGenerator;

/**
 * 默认配置持有类
 */
public abstract class DefaultSettingsHolder {
    private static final Settings defaultSettings = new
    DefaultSettings(
            IdGenerator.generate(),
            IdGenerator.generate(),
            IdGenerator.generate(),
            IdGenerator.generate(),
            IdGenerator.generate(),

            false
    );
    public static final Settings getDefaultSettings(){
        return defaultSettings;
    }
}
