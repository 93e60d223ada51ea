/*
 * Holds a category name with its list of products, writes both to a Parcel and reads them back in
 * the same order, and compares categories by name.
 */
package edu.valdezo.ssec.librealearth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A named group of products. Categories travel in intents and saved state, and sort by name.
 */
public class Category implements Parcelable, Comparable<Category> {

    private String name;
    /**
     * Starts empty so the Parcel constructor can fill it in place with readTypedList.
     */
    private ArrayList<Product> products = new ArrayList<>();

    public Category(String name) {
        this.name = name;
    }

    protected Category(Parcel in) {
        name = in.readString();
        in.readTypedList(products, Product.CREATOR);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, not a copy; RetrieveProductsTask adds products through it.
     */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    @Override
    public int compareTo(Category other) {
        // Plain String order, so case matters: "Zeta" sorts before "alpha".
        return name.compareTo(other.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(products);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
