package app.core.util;

/**
 * One stored push message as the notification lists show it.
 */
public class NotificationItem {
    public String date, title, message, imageUrl;

    public NotificationItem(String date, String title, String message, String imageUrl) {
        this.date = date;
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
    }
}
