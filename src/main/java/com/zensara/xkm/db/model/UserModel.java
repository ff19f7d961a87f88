/*
 * Maps the xkm_user table through ActiveAndroid with only the inherited _id key; Jackson skips
 * unknown properties when reading and omits nulls when writing.
 */
package com.zensara.xkm.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@Table(name="xkm_user",id="_id")
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonInclude(value=JsonInclude.Include.NON_NULL)
public class UserModel extends Model{

}
