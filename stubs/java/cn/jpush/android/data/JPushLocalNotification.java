// Stand-in for JPush's local notification (cn.jpush.android.data), which no registry serves: the values
// of one notification that JPushInterface schedules and posts.
package cn.jpush.android.data;

public class JPushLocalNotification {
    private long notificationId;
    private String title;
    private String content;
    private long broadcastTime;
    private String extras;

    /** The stand-in posts every notification in one plain style, so the builder's id is not kept. */
    public void setBuilderId(long builderId) {
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Wall-clock time (ms) at which the notification is shown. */
    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    /** A JSON object handed back under JPushInterface.EXTRA_EXTRA when the notification is opened. */
    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public String getExtras() {
        return extras;
    }
}
