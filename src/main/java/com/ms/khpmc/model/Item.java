/*
 * List entry contract: a section flag, an icon, a title, count text and whether the count shows.
 */
package com.ms.khpmc.model;

public interface Item {
      
    public boolean isSection();

    public int getIcon();

    public CharSequence getTitle();

    public CharSequence getCount();
    
    public boolean getCounterVisibility();

}
