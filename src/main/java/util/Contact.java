/*
 * Holds one contact's numeric id and its display name.
 */
package util;

public final class Contact {
    public int id; 
    public String name;
}
