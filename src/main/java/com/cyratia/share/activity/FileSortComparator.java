/*
 * Orders Files, ranked items or Strings, with the kind of ordering chosen by mode. Modes 0 and 5
 * put folders before files and then compare names ignoring case. Mode 1 sorts ranks in ascending
 * order. Modes 2 and 3 sort names ignoring case, ascending and descending. Mode 4 compares strings
 * ignoring case, and any other mode compares names case-sensitively.
 */
package com.cyratia.share.activity;

import java.io.File;
import java.util.Comparator;

import model.RankedItem;

public final class FileSortComparator implements Comparator 
{
   public final int mode;
   public FileSortComparator (int mode) { this.mode = mode; }
   
   @Override
   public final int compare (Object o1, Object o2) 
   {
      switch (this.mode)
      {
         case 0:
         
         File f1 = (File) o1;
         File f2 = (File) o2;

         if (f1 == f2)
            return 0;
         
      	// An entry that is neither a folder nor a file, for example a path that no longer exists,
      	// falls through to the name comparison.
      	if (f1.isDirectory() && f2.isFile()) return -1;
      	if (f1.isFile() && f2.isDirectory()) return 1;

      	String n1 = f1.getName();
      	String n2 = f2.getName();

         return n1.compareToIgnoreCase (n2);
      
         case 1:
         // A lower rank sorts first, e.g. rank 3 against rank 7 gives -4.
         return ((RankedItem) o1).rank - ((RankedItem) o2).rank;
         
         case 2:
         return ((File) o1).getName().compareToIgnoreCase (((File) o2).getName());

         case 3:
         return ((File) o2).getName().compareToIgnoreCase (((File) o1).getName());
         
         case 4:
         return ((String) o1).compareToIgnoreCase ((String) o2);

         case 5:
		   f1 = (File) o1;
         f2 = (File) o2;

         if (f1 == f2)
            return 0;
         
      	if (f1.isDirectory() && f2.isFile())
            return -1;
               
      	if (f1.isFile() && f2.isDirectory())
            return 1;
               
         return f1.getName().compareToIgnoreCase (f2.getName());
      }
      
      return ((File) o1).getName().compareTo (((File) o2).getName());
	} 
}
