/*
 * A mutable holder for one alarm-clock item: a name, an image, an ID and a list of cover images,
 * all strings. The constructor sets them, and each has a getter and a setter. No value is checked,
 * so nulls are stored as given.
 */
package com.zalrodor.components.models;

public class AlarmClockItemModel {

    String itemName;
    String itemImage;
    String itemID;
    /**
     * The array is stored and returned by reference, so a caller's later changes to its elements
     * show through this model.
     */
    String [] itemImageCovers;

    /**
     * The parameter order is name, image, ID, covers. The first three are all Strings, so passing
     * them in another order compiles but misassigns the fields.
     */
    public AlarmClockItemModel(String itemName, String itemImage, String itemID, String [] itemImageCovers ){
        this.itemID = itemID;
        this.itemImage = itemImage;
        this.itemName = itemName;
        this.itemImageCovers = itemImageCovers;
    }

    public String getItemID() {
        return itemID;
    }

    public String getItemImage() {
        return itemImage;
    }

    public String [] getItemImageCovers() {
        return itemImageCovers;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public void setItemImageCovers(String [] itemImageCovers) {
        this.itemImageCovers = itemImageCovers;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
