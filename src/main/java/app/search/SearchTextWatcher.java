/*
 * Shows the search card's clear button when the field holds text and hides it while keeping its
 * layout space when the text is empty or null. The other two TextWatcher callbacks do nothing, so
 * the button is updated only after each edit is applied.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import meteor.test.and.grade.internet.connection.speed.SearchCardView;

public final class SearchTextWatcher implements TextWatcher {

    public final SearchCardView searchCard;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean isEmpty;
        // A null Editable counts as empty, just like zero-length text.
        lengthCheck:
        {
            if (s != null) {
                isEmpty = s.length() == 0;
                if (!isEmpty) {
                    break lengthCheck;
                }
            }
            isEmpty = true;
        }

        // The icon is hidden while the field holds no text.
        if (isEmpty) {
            ((AppCompatImageView) this.searchCard.getBinding().getClearButton()).setVisibility(View.INVISIBLE);
        } else {
            if ((isEmpty ^ true) == true) {
                ((AppCompatImageView) this.searchCard.getBinding().getClearButton()).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The card must not be null; afterTextChanged reads its binding on every edit.
     */
    public SearchTextWatcher(SearchCardView searchCard) {
        super();
        this.searchCard = searchCard;
    }
}
