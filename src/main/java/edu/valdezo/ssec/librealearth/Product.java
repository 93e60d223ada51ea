/*
 * Holds a product's id, display name and description, writes them to a Parcel and reads them back
 * in that order, and compares products by display name.
 */
package edu.valdezo.ssec.librealearth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One imagery product. Products travel in intents and saved state, and sort by name.
 */
public class Product implements Parcelable, Comparable<Product> {

    private String productId;
    private String name;
    private String description;

    public Product(String productId, String name, String description) {
        this.productId = productId;
        this.name = name;
        this.description = description;
    }

    /**
     * Must read in the order writeToParcel writes, id then name then description, or the fields
     * swap.
     */
    protected Product(Parcel in) {
        productId = in.readString();
        name = in.readString();
        description = in.readString();
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Product other) {
        // Compares names only, so two products with the same name and different ids compare equal.
        return name.compareTo(other.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(name);
        dest.writeString(description);
    }

    /**
     * Category's Parcel constructor uses this to rebuild its product list.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
