/*
 * Plain holder for one agent's data, with getters and no setters. Its fields are filled by
 * reflection, so each field name must match its JSON key, and renaming a field stops that value
 * from being parsed.
 */
package com.calmero.howonder_app.entity;

/**
 * 经纪人（由 Gson 按接口返回的 JSON 字段填充，字段名即 JSON 键名）。
 */
public class Broker {

	private String id;
	private String name;
	private String img;// 头像地址
	private String team;// 所属团队
	private String impression;// 综合评分
	private String service;// 服务评分
	private String profession;// 专业性评分
	private String solds;// 已售出
	private String tel;
	private String url;// 经纪人主页
	private String level;// 星级
	/**
	 * A missing role key leaves the int default 0, which is none of the listed roles.
	 */
	private int role;// 1 经纪人，2 店长，3 总监

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getTeam() {
		return team;
	}

	public String getImpression() {
		return impression;
	}

	public String getService() {
		return service;
	}

	public String getProfession() {
		return profession;
	}

	public String getSolds() {
		return solds;
	}

	public String getTel() {
		return tel;
	}

	public String getUrl() {
		return url;
	}

	public String getLevel() {
		return level;
	}

	public int getRole() {
		return role;
	}
}
