package com.dormevio.zhiyue.android.model.meta.card;

import java.util.ArrayList;

/**
 * One card (a row of the list) holding one or more atoms.
 */
public class CardMeta {
	final ArrayList<CardMetaAtom> atoms;

	/**
	 * capacity only sizes the backing list, and more atoms can still be added.
	 */
	public CardMeta(int capacity) {
		atoms = new ArrayList<CardMetaAtom>(capacity);
	}

	public void add(CardMetaAtom atom) {
		atoms.add(atom);
	}

	public int size() {
		return atoms.size();
	}

	/**
	 * An index outside 0 to size()-1 throws, as ArrayList.get does.
	 */
	public CardMetaAtom get(int index) {
		return atoms.get(index);
	}
}
