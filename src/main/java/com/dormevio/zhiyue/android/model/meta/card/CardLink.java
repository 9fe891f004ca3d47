package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.link.LinkNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cards of one clip as a linked list, with the paging cursor (next, "-1" = no more) and the
 * clip's headlines. Callers lock around every change.
 */
public class CardLink {

	/**
	 * List styles; the ordinal is the style code 0-5 of the build parameters and clip templates.
	 */
	public static enum ShowType {
		CARD, LIEFTPIC_LIST, RIGHTPIC_LIST, SPTOPIC, GRID, GRID_NO_TITLE;

		/**
		 * The show type of a clip template code, or dflt when the template is missing or unknown.
		 */
		public static ShowType getType(Integer template, ShowType dflt) {
			// A null, negative, or too-large code falls back to dflt. For example, 4 gives GRID
			// and 6 gives dflt.
			return template == null || template < 0 || template >= values().length ? dflt
					: values()[template];
		}
	}

	final String clipId;
	/**
	 * Null when there are no cards.
	 */
	LinkNode<CardMeta> head;
	/**
	 * Null means the list has not ended. Only "-1" means it has.
	 */
	String next;
	List<Article> headLines;

	public CardLink(String clipId) {
		this.clipId = clipId;
	}

	public LinkNode<CardMeta> first() {
		return head;
	}

	/**
	 * Number of cards.
	 */
	public int size() {
		// Walks the whole list, so it costs one step per card.
		int n = 0;
		for (LinkNode<CardMeta> p = head; p != null; p = p.getNext())
			n++;
		return n;
	}

	/**
	 * Total atoms over all cards, which is the range of getAtom(int).
	 */
	public int atomSize() {
		int n = 0;
		for (LinkNode<CardMeta> p = head; p != null; p = p.getNext())
			n += p.getData().size();
		return n;
	}

	/**
	 * The atom at index counted over all cards in order; null when out of range.
	 */
	public CardMetaAtom getAtom(int index) {
		// For cards of 2 and 3 atoms, index 3 gives the second card's atom 1. A negative index or
		// an index of 5 or more gives null.
		for (LinkNode<CardMeta> p = head; p != null && index >= 0; p = p.getNext()) {
			if (index < p.getData().size())
				return p.getData().get(index);
			index -= p.getData().size();
		}
		return null;
	}

	/**
	 * itemId must not be null. The first match in card order wins.
	 */
	public CardMetaAtom getAtom(String itemId) {
		for (LinkNode<CardMeta> p = head; p != null; p = p.getNext())
			for (CardMetaAtom atom : p.getData().atoms)
				if (itemId.equals(atom.itemId))
					return atom;
		return null;
	}

	public void append(ArrayList<CardMeta> cards) {
		// Finds the tail by walking from head, so each append walks the existing list once.
		LinkNode<CardMeta> tail = head;
		while (tail != null && tail.getNext() != null)
			tail = tail.getNext();
		for (CardMeta card : cards) {
			LinkNode<CardMeta> node = new LinkNode<CardMeta>(card);
			// On an empty list, the first new card becomes head.
			if (tail == null)
				head = node;
			else
				tail.setNext(node);
			tail = node;
		}
	}

	/**
	 * Puts the cards, in their order, before the current first card.
	 */
	public void addBeforeHead(ArrayList<CardMeta> cards) {
		// Inserting from the last card to the first keeps their order. With cards a, b and head c,
		// the result is a, b, c.
		for (int i = cards.size() - 1; i >= 0; i--)
			addBeforeHead(cards.get(i));
	}

	public void addBeforeHead(CardMeta card) {
		LinkNode<CardMeta> node = new LinkNode<CardMeta>(card);
		node.setNext(head);
		head = node;
	}

	/**
	 * Drops the cards; the cursor stays.
	 */
	public void reset() {
		// headLines and next are kept as well, so paging goes on from the same cursor.
		head = null;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public boolean noMore() {
		// A null cursor counts as more to load.
		return "-1".equals(next);
	}

	public void setHeadLines(List<Article> headLines) {
		this.headLines = headLines;
	}

	/**
	 * Removes the atoms of the article from every card.
	 */
	public void removeAtom(String articleId) {
		// articleId must not be null. Cards left empty stay linked until check() runs.
		for (LinkNode<CardMeta> p = head; p != null; p = p.getNext()) {
			Iterator<CardMetaAtom> it = p.getData().atoms.iterator();
			while (it.hasNext())
				if (articleId.equals(it.next().getArticle().getId()))
					it.remove();
		}
	}

	/**
	 * Unlinks the cards that have no atom left.
	 */
	public void check() {
		// Empty cards at the front are dropped first, so head is non-empty or null before the
		// inner loop runs.
		while (head != null && head.getData().size() == 0)
			head = head.getNext();
		// p advances only once its next card is non-empty, so a run of empty cards is unlinked in
		// one pass.
		for (LinkNode<CardMeta> p = head; p != null; p = p.getNext())
			while (p.getNext() != null && p.getNext().getData().size() == 0)
				p.setNext(p.getNext().getNext());
	}
}
