package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

import java.util.ArrayList;
import java.util.Collection;

public class Vendors extends ArrayList<Vender> {

	/**
	 * Wraps each VoVendor in a new Vender, which stamps its own createTime.
	 */
	public Vendors(Collection<? extends VoVendor> c, User user) {
		super();
		for (VoVendor voVendor : c) {
			add(new Vender(voVendor));
		}
		this.user = user;
	}

	public Vendors(int capacity) {
		super(capacity);
	}

	User user;

	/**
	 * Returns the first match or null. A vendor with a null id throws here.
	 */
	public Vender getVendor(String id) {
		for (Vender vendor : this) {
			if (vendor.getId().equals(id))
				return vendor;
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Vender vendor : this) {
			sb.append((vendor.isBinded() ? "true" : "false") + "\t");
			sb.append(vendor.getId() + "\t");
		}
		return sb.toString();
	}
	
	/**
	 * Any bound vendor counts here, even unsupported ones, unlike getTarget and hasBinded.
	 */
	public String getBindedId(){
		for (Vender vendor : this) {
			if(vendor.isBinded()){
				return vendor.getId();
			}
		}
		return null;
	}
	
	/**
	 * Produces a trailing comma, e.g. "11,15,". It returns an empty string when nothing is bound.
	 */
	public String getTarget(){
		StringBuilder sb = new StringBuilder();
		for (Vender vendor : this) {
			if(vendor.isBinded() && Vender.supportedVender(vendor.getId())){
				sb.append(vendor.getId());
				sb.append(",");
			}
		}
		return sb.toString();
	}

	public boolean hasBinded(){
		for (Vender vendor : this) {
			if(vendor.isBinded() && Vender.supportedVender(vendor.getId())){
				return true;
			}
		}
		return false;
	}
	
}
