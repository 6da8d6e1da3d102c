// Stand-in for JPush's local notification (compile placeholder; the push issue gives it its local work).
package cn.jpush.android.data;

public class JPushLocalNotification {
    public void setBuilderId(long builderId) {
    }

    public void setNotificationId(long notificationId) {
    }

    public void setTitle(String title) {
    }

    public void setContent(String content) {
    }

    public void setBroadcastTime(long broadcastTime) {
    }

    public void setExtras(String extras) {
    }
}
