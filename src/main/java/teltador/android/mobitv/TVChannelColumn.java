/*
 * Holds one column of a channel and makes it Parcelable, so a list of columns can ride in an
 * Intent extra. writeToParcel and the Parcel constructor must write and read the fields in the
 * same order: columnid, name, desc, columnindex, contentid, chargetype, order, url, dwonfee,
 * vodfee. Adding or moving a field in one without the other shifts every later value.
 */
package teltador.android.mobitv;

import android.os.Parcel;
import android.os.Parcelable;

public class TVChannelColumn implements Parcelable{    
     
    public String columnindex;    
    public String columnid;
    public String name; 
    public String desc;
    public String contentid;
    public String order;
    public String url; 
    public String vodfee; 
    public String dwonfee;
    public int chargetype; 
    
    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(columnid);
      dest.writeString(name);
      dest.writeString(desc);
      dest.writeString(columnindex);
      dest.writeString(contentid);
      dest.writeInt(chargetype);
      dest.writeString(order);
      dest.writeString(url);
      dest.writeString(dwonfee);
      dest.writeString(vodfee);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<TVChannelColumn> CREATOR = new Parcelable.Creator<TVChannelColumn>() {

      public TVChannelColumn createFromParcel(Parcel source) {
        return new TVChannelColumn(source);
      }

      public TVChannelColumn[] newArray(int size) {
        return new TVChannelColumn[size];
      }
    };


    public TVChannelColumn(Parcel source) {

    	columnid = source.readString();
        name = source.readString();
        desc = source.readString();
        columnindex  = source.readString();
        contentid = source.readString();
        chargetype = source.readInt();        
        order = source.readString();
        url = source.readString();   
        dwonfee = source.readString();
        vodfee = source.readString();     
    }
   
    /**
     * The no-argument constructor leaves every String field null and chargetype zero.
     */
    public TVChannelColumn() {
    }
}
