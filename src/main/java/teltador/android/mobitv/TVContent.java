/*
 * Plain holder for a content item's id, name and description.
 */
package teltador.android.mobitv;

public class TVContent {
    public String contentid;
    public String name;
    public String desc;
}
