// Stand-in for BadgeView's Badge interface (q.rorbin.badgeview); the app only names it as the
// type its setters return.
package q.rorbin.badgeview;

public interface Badge {
}
