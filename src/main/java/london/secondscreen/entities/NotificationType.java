/*
 * Lists eight kinds of notification, from follows and comments to battle events.
 */
package london.secondscreen.entities;

public enum NotificationType {

    FOLLOW_ME, COMMENT_MY_POST, MENTION_ME, LIKE_MY_POST, SHARED_MY_POST, CREATE_BATTLE, REPLY_BATTLE, REMIND_BATTLE

}
