/*
 * Caches per-user data as JSON strings in one private SharedPreferences file, "xkm_cache_manager",
 * behind a lazily created process-wide instance. Every key starts with the user id, so one file
 * holds the data of several users. Readers parse with a fresh Jackson ObjectMapper and writers
 * serialize with JSONUtil, committing synchronously. The add, remove and modify methods first read
 * the stored list, change it in memory, then write the whole list back.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.entity.AuthorityMember;
import com.zensara.xkm.entity.AuthorityType;
import com.zensara.xkm.entity.Shortcut;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.DepartVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 简易缓存管理器
 */
public class SimpleCacheManager {
	/**
	 * Created on first getInstance and cleared by release, after which the next getInstance builds
	 * a new instance from the context passed then.
	 */
	private static SimpleCacheManager cacheManager = null;

	public static SimpleCacheManager getInstance(Context context) {
		if (cacheManager == null) {
			cacheManager = new SimpleCacheManager(context);

		}

		return cacheManager;
	}

	public void release() {
		context = null;
		cacheManager = null;
	}

	private Context context;

	private SimpleCacheManager(Context context) {
		// Keeps the application context rather than the caller's context.
		this.context = context.getApplicationContext();
	}

	public SharedPreferences getSharePreferences() {
		return context.getSharedPreferences("xkm_cache_manager", Context.MODE_PRIVATE);
	}

	/**
	 * Writes one entry per type: for userId "u1" and a type named "admin", the key is "u1admin"
	 * and the value is that type's person list as JSON. All entries go through one editor, so they
	 * are committed together and a single boolean reports the result.
	 */
	public boolean putAuthorityTypes(String userId, List<AuthorityType> authorityTypes) {
		if (authorityTypes == null)
			return false;

		SharedPreferences sp = getSharePreferences();

		SharedPreferences.Editor ed = sp.edit();
		for (AuthorityType at : authorityTypes) {
			ed.putString(userId + at.getName(), JSONUtil.toJson(at.getPerson()));
		}

		return ed.commit();
	}

	/**
	 * Rebuilds an AuthorityType from the key userId + name. Returns null when the key is absent;
	 * when the JSON cannot be parsed, it still returns an AuthorityType with the name set and a
	 * null person list.
	 */
	public AuthorityType getAuthorityType(String userId, String name) {
		SharedPreferences sp = getSharePreferences();
		String json = sp.getString(userId + name, null);
		AuthorityType at = null;
		if (json != null) {
			at = new AuthorityType();
			ObjectMapper om = new ObjectMapper();
			List<AuthorityMember> members = null;
			try {
				members = om.readValue(json, new TypeReference<List<AuthorityMember>>() {
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			at.setPerson(members);
			at.setName(name);
		}

		return at;
	}

	/**
	 * Appends to an existing list only: returns false, and writes nothing, when members is null or
	 * no entry exists for userId + name. If the stored JSON fails to parse, the stored list is
	 * replaced by a copy of members alone.
	 */
	public boolean addAuthorityMembers(String userId, String name, List<AuthorityMember> members) {
		if (members == null)
			return false;

		SharedPreferences sp = getSharePreferences();
		String json = sp.getString(userId + name, null);
		if (json == null)
			return false;
		ObjectMapper om = new ObjectMapper();
		List<AuthorityMember> arr = null;
		try {
			arr = om.readValue(json, new TypeReference<List<AuthorityMember>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (arr == null)
			arr = new ArrayList<AuthorityMember>(members);
		else
			arr.addAll(members);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(userId + name, JSONUtil.toJson(arr));
		return ed.commit();
	}

	/**
	 * Parses the stored list, drops the first element equal to member by AuthorityMember's equals,
	 * and writes the list back even when nothing matched. Returns false for a null member, a
	 * missing key or unparsable JSON.
	 */
	public boolean removeAuthorityMember(String userId, String name, AuthorityMember member) {
		if (member == null)
			return false;

		SharedPreferences sp = getSharePreferences();
		String json = sp.getString(userId + name, null);
		if (json == null)
			return false;
		ObjectMapper om = new ObjectMapper();
		List<AuthorityMember> arr = null;
		try {
			arr = om.readValue(json, new TypeReference<List<AuthorityMember>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (arr == null)
			return false;
		arr.remove(member);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(userId + name, JSONUtil.toJson(arr));
		return ed.commit();
	}

	/**
	 * Returns null both when no shortcuts are stored for the user and when the stored JSON cannot
	 * be parsed.
	 */
	public List<Shortcut> getShortCuts(String userId) {
		SharedPreferences sp = getSharePreferences();
		String json = sp.getString(userId + "_short_cut", null);
		List<Shortcut> arr = null;
		if (json == null)
			return arr;
		ObjectMapper om = new ObjectMapper();
		try {
			arr = om.readValue(json, new TypeReference<List<Shortcut>>() {
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

		return arr;
	}

	public boolean putShortCuts(String userId, List<Shortcut> shortcuts) {
		SharedPreferences sp = getSharePreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(userId + "_short_cut", JSONUtil.toJson(shortcuts));
		return ed.commit();
	}

	public boolean clearShortCuts(String userId) {
		SharedPreferences sp = getSharePreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(userId + "_short_cut");
		return ed.commit();
	}

	public List<DepartVo> getUserDepartments(String userId) {
		SharedPreferences sp = getSharePreferences();
		String json = sp.getString(userId + "_departments", null);
		List<DepartVo> departments = null;
		if (json != null) {
			ObjectMapper om = new ObjectMapper();
			try {
				departments = om.readValue(json, new TypeReference<List<DepartVo>>() {
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return departments;
	}

	public boolean putUserDepartments(String userId, List<DepartVo> departments) {
		SharedPreferences sp = getSharePreferences();
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(userId + "_departments", JSONUtil.toJson(departments));
		return ed.commit();
	}

	/**
	 * Matches by DepartVo's equals through indexOf. A match keeps the stored object and copies
	 * access, type, tribe, hospital, name and creator onto it; otherwise the department is
	 * appended. With no stored list, a new list holding only this department is saved.
	 */
	public boolean addUserDepartment(String userId, DepartVo newDepartment) {
		if (newDepartment == null)
			return false;
		List<DepartVo> departments = getUserDepartments(userId);
		if (departments == null)
			departments = new ArrayList<>();
		int index = departments.indexOf(newDepartment);
		if (index >= 0) {
			DepartVo d = departments.get(index);
			d.setAccess(newDepartment.getAccess());
			d.setType(newDepartment.getType());
			d.setTribe(newDepartment.getTribe());
			d.setHospital(newDepartment.getHospital());
			d.setName(newDepartment.getName());
			d.setCreator(newDepartment.getCreator());
		} else
			departments.add(newDepartment);
		return putUserDepartments(userId, departments);
	}

	/**
	 * 更新科室的部落id或授权信息
	 *
	 * @param userId   用户id
	 * @param departId 科室id
	 * @param tribe    部落id
	 * @param access   授权信息
	 * @return 更新结果   true 成功  false 失败
	 */
	public boolean modifyDeptTribeOrAccess(String userId, String departId, long tribe, int access) {
		// A tribe of 0 or less, or an access below 0, leaves that field unchanged; passing 0 and
		// -1 changes nothing. The list is written back even when no department id matches, and
		// false is returned only when no list is stored.
		List<DepartVo> departments = getUserDepartments(userId);
		if (departments != null) {
			for (DepartVo department : departments) {
				if (departId.equals(department.getId())) {
					if (tribe > 0)
						department.setTribe(tribe);
					if (access >= 0)
						department.setAccess(access);
					break;
				}
			}
			return putUserDepartments(userId, departments);
		}
		return false;
	}

	/**
	 * 获取病历注册类别
	 */
	public List<String> getMedicalTypes(String userId) {
		SharedPreferences sp = getSharePreferences();
		String json = sp.getString(userId + "_medical_type", null);
		List<String> list = null;
		if (json != null) {
			ObjectMapper om = new ObjectMapper();
			try {
				list = om.readValue(json, new TypeReference<List<String>>() {
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 存储病历注册类别
	 */
	public boolean putMedicalTypes(String userId, String type) {
		SharedPreferences sp = getSharePreferences();
		SharedPreferences.Editor ed = sp.edit();
		// Appends type to the stored list without checking for duplicates, so storing "A" twice
		// yields ["A","A"].
		List<String> list = getMedicalTypes(userId);
		if (list == null)
			list = new ArrayList<>();
		list.add(type);
		ed.putString(userId + "_medical_type", JSONUtil.toJson(list));

		return ed.commit();
	}

	/**
	 * Compares tribeId with each stored department's tribe in order; false when nothing is stored
	 * or nothing matches.
	 */
	public boolean checkIsDepartmentTribe(String userId, long tribeId) {
		List<DepartVo> departments = getUserDepartments(userId);
		if (departments != null) {
			for (int i = 0; i < departments.size(); i++) {
				if (tribeId == departments.get(i).getTribe()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first stored department whose tribe equals tribeId, or null.
	 */
	public DepartVo getDepartInfobyTribeId(String userId, long tribeId) {
		List<DepartVo> departments = getUserDepartments(userId);
		if (departments != null) {
			for (DepartVo d : departments) {
				if (d.getTribe() == tribeId) {
					return d;
				}
			}

			return null;
		} else {
			return null;
		}

	}

	/**
	 * Calls equals on each stored department's id, so a stored department with a null id throws
	 * before later entries are checked.
	 */
	public DepartVo getDepartInfoByDepartId(String userId, String departId) {
		List<DepartVo> departments = getUserDepartments(userId);
		if (departments != null) {
			for (DepartVo d : departments) {
				if (d.getId().equals(departId)) {
					return d;
				}
			}
		}

		return null;
	}

	/**
	 * Builds a key of the userId + suffix form used by the other entries here.
	 */
	public String getFailReasonKey(String userId) {
		return userId + "_reason";
	}

	public String getValidateKey(String userId) {
		return userId + "_validate";
	}
}
