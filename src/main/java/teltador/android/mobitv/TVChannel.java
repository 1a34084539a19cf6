/*
 * Plain holder for one channel: its id, name, description and column list.
 */
package teltador.android.mobitv;

import java.util.ArrayList;

public class TVChannel{    
     
    public String channelid;
    public String name; 
    public String desc;
    public ArrayList<TVChannelColumn> columns;   
}
