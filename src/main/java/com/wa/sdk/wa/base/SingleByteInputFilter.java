/*
 * Input filter that rejects an inserted piece of text when any of its characters encodes to more
 * than one byte.
 */
package com.wa.sdk.wa.base;

import android.text.InputFilter;
import android.text.Spanned;

class SingleByteInputFilter implements InputFilter {

    final BaseFragment fragment;

    SingleByteInputFilter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Compares the character count of the whole source, not only start to end, with its byte
        // count in the default charset. For "ab" both are 2, and null keeps the input. A character
        // such as "é" takes 2 bytes in UTF-8, so the counts differ and "" drops the entire
        // insertion.
        if (source.toString().length() != source.toString().getBytes().length) {
            return "";
        }
        return null;
    }
}
