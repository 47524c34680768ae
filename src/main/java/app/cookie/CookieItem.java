/*
 * A cookie's name and value, both final, set once and never null-checked.
 */
package app.cookie;

public final class CookieItem {
    public final String name;
    public final String value;

    public CookieItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
