package com.obnevex.multimedia.core;

/**
 * A video effect range; Clip keeps these in its videoFilters list and splits them around cuts.
 */
public class TextFilter extends Filter2 {
}
