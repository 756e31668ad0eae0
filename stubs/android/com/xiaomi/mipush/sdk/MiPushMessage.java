// Stand-in for the Xiaomi MiPush SDK (not served by any registry): a pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String topic;
    private final String alias;
    private final String content;

    public MiPushMessage(String topic, String alias, String content) {
        this.topic = topic;
        this.alias = alias;
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", alias=" + alias + ", content=" + content + "}";
    }
}
