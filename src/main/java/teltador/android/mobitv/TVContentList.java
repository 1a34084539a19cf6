/*
 * Declares an empty public class with no fields or methods.
 */
package teltador.android.mobitv;

public class TVContentList { 
}
