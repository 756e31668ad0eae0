package com.cysavik.model;

/**
 * Push switches of the old settings screen ("0" = off).
 */
public class PushSettingsData {
    public Settings settings;

    public static class Settings {
        public String follow;
        public String cysaVik;
        public String collect;
        public String assess;
        public String letter;
        public String friend;
        public String topic;
    }
}
