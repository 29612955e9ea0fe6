/**
 * Stand-in (stubs/) for deltaDNA's ProductBuilder: items and real money of a transaction. Each
 * entry is kept as text, "item NAME TYPE AMOUNT" or "realCurrency TYPE AMOUNT"; toString lists them.
 */
package com.deltadna.android.sdk;

import java.util.ArrayList;
import java.util.List;

public class ProductBuilder {
    private final List<String> entries = new ArrayList<String>();

    public ProductBuilder addItem(String name, String type, int amount) {
        entries.add("item " + name + " " + type + " " + amount);
        return this;
    }

    /** amount is in the currency's smallest unit (cents). */
    public ProductBuilder addRealCurrency(String type, int amount) {
        entries.add("realCurrency " + type + " " + amount);
        return this;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
