/*
 * Carries the data returned at app startup in one object: resources, counts, version, build
 * parameters, the current user, column metadata, feed, cover, styles, VIP expiry and an auth
 * value. Every field is reached through plain accessors, and no values are checked or derived
 * here.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public class AppStartup {
	AppResource resources;

	/**
	 * vipExpTime is stored as a raw long and is not converted or checked here.
	 */
	long vipExpTime;

	ContribWithUserBvo contrib;
	/**
	 * This AppCounts can be passed to clipModified on a newer AppCounts to find which time entries
	 * changed between two startups.
	 */
	AppCounts counts;
	AppVersion version;
	int auth;
	BuildParam buildParam;
	VoUserMe user;
	List<ClipMeta> columns;
	VoUserFeeds feed;
	CoverBvo cover;
	VoCss css;

	public AppResource getResources() {
		return resources;
	}

	public void setResources(AppResource resources) {
		this.resources = resources;
	}

	public AppCounts getCounts() {
		return counts;
	}

	public void setCounts(AppCounts counts) {
		this.counts = counts;
	}

	/**
	 * buildParam has a getter but no setter in this class, so outside this package it can only be
	 * read.
	 */
	public BuildParam getBuildParam() {
		return buildParam;
	}

	public ContribWithUserBvo getContrib() {
		return contrib;
	}

	public void setContrib(ContribWithUserBvo contrib) {
		this.contrib = contrib;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public long getVipExpTime() {
		return vipExpTime;
	}

	public void setVipExpTime(long vipExpTime) {
		this.vipExpTime = vipExpTime;
	}

	public AppVersion getVersion() {
		return version;
	}

	public void setVersion(AppVersion version) {
		this.version = version;
	}

	public VoUserMe getUser() {
		return user;
	}

	public void setUser(VoUserMe user) {
		this.user = user;
	}

	public List<ClipMeta> getColumns() {
		return columns;
	}

	public void setColumns(List<ClipMeta> columns) {
		this.columns = columns;
	}

	public VoUserFeeds getFeed() {
		return feed;
	}

	public void setFeed(VoUserFeeds feed) {
		this.feed = feed;
	}

	public CoverBvo getCover() {
		return cover;
	}

	public void setCover(CoverBvo cover) {
		this.cover = cover;
	}

	public VoCss getCss() {
		return css;
	}

	public void setCss(VoCss css) {
		this.css = css;
	}

}
