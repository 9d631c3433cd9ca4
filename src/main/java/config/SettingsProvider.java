/*
 * Single access point for Settings that delegates to DefaultSettingsHolder, so all callers share
 * its one default instance.
 */
package config;

/**
 * 配置类工具类
 */
public abstract class SettingsProvider {
    public static final Settings getSettings(){
        return DefaultSettingsHolder.getDefaultSettings();
    }
}
