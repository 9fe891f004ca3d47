package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.Arrays;

/**
 * A column (clip) of the app's menu.
 */
public class ClipMeta {

	/**
	 * The ordinal is the server's column type code; keep the order.
	 */
	public static enum ColumnType {
		/**
		 * getColumnType indexes values() by the server code. For example, 0 is normal and 11 is
		 * coverHistory.
		 */
		normal, feed, user, contrib, dialog, post, search, splitter, privated, plugin, cover,
		coverHistory, max
	}

	String id;
	String name;
	String desc;
	String image;
	String icon;
	/**
	 * six hex digits
	 */
	String bg;
	/**
	 * A separate field from template, which CardLink.ShowType.getType reads.
	 */
	int showType;
	/**
	 * list style code, see CardLink.ShowType.getType
	 */
	Integer template;
	/**
	 * 0 open, 1 login, 2 VIP
	 */
	int role;
	/**
	 * The server column type code. getColumnType maps it to the enum.
	 */
	int type;
	int editable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public Integer getTemplate() {
		return template;
	}

	public void setTemplate(Integer template) {
		this.template = template;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getEditable() {
		return editable;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

	/**
	 * null for a type code this app does not know.
	 */
	public ColumnType getColumnType() {
		// 12 gives max, while 13 or -1 gives null. Callers must handle null.
		return type >= 0 && type < ColumnType.values().length ? ColumnType.values()[type] : null;
	}

	/**
	 * equals and hashCode both read this array, so a new field counts in neither until it is added
	 * here.
	 */
	private Object[] fields() {
		return new Object[] { id, name, desc, image, icon, bg, showType, template, role, type, editable };
	}

	/**
	 * Equal content, so a re-read list that did not change equals the current one.
	 */
	@Override
	public boolean equals(Object o) {
		// Arrays.equals compares element by element with equals and treats two nulls as equal, so
		// a template of 3 matches another 3.
		return o instanceof ClipMeta && Arrays.equals(fields(), ((ClipMeta) o).fields());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}
}
