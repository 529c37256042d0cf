package com.ixvetec.view;

/**
 * The views of a row, kept as the row's tag, with the data the row shows.
 */
public class BaseViewHolder<T> {

	T data;
}
