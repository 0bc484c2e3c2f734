/*
 * Holds one group's numeric id and its display name.
 */
package util;

public class Group {
    public int id; 
    public String name; 
}
