/*
 * Stand-in for the SFTP SDK's SFTPNotifications (mobilesftpsdk.feng.gao): the app's receiver of
 * every message the SDK sends, as a command code and a text.
 */
package mobilesftpsdk.feng.gao;

public interface SFTPNotifications {

	void notificationHandler(int statCode, String str);
}
