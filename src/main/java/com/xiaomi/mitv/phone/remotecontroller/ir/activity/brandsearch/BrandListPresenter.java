/*
 * Filters a fixed brand list by a search text and pushes the result to its BrandListFragment,
 * linking both ways at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Picks the brands of a search for the list fragment: those whose shown name holds the text. */
public class BrandListPresenter {
    private final BrandListFragment view;
    private final List<DKBrandResponse.Brand> brands;

    public BrandListPresenter(BrandListFragment view, List<DKBrandResponse.Brand> brands) {
        this.view = view;
        this.brands = brands;
        // This back link is what the fragment's onCreateView relies on, so the presenter must be
        // built before that view.
        view.presenter = this;
    }

    /** Case is ignored; an empty text shows every brand. */
    void search(String text) {
        // Trim plus lower case in the default locale: " AL " becomes "al", which matches "Alpha"
        // and "Royal"; an empty key is contained in every name, so all brands show, in their
        // original order.
        String key = text.trim().toLowerCase(Locale.getDefault());
        List<DKBrandResponse.Brand> found = new ArrayList<DKBrandResponse.Brand>();
        for (DKBrandResponse.Brand brand : brands) {
            if (brand.getDisplayName().toLowerCase(Locale.getDefault()).contains(key)) {
                found.add(brand);
            }
        }
        view.showBrands(found);
    }
}
