/*
 * A serializable file record: a size, an original name and extension, a real path, a type, a
 * delete flag, an etc field, and tb_id with tb_nm. file_size, file_extension and original_file_nm
 * have getters only; the other fields also have setters.
 */
package com.evdezo.btalk.model;

import java.io.Serializable;

/**
 * The class name is the same as java.io.File, so code that needs both must qualify one of them.
 */
public class File implements Serializable {
	private long tb_id, file_size;
	private String del_fl, etc, file_extension, original_file_nm, real_path, tb_nm, file_type;

	public long getTb_id() { return tb_id; }
	public void setTb_id(long tb_id) { this.tb_id = tb_id; }
	public long getFile_size() { return file_size; }
	public String getDel_fl() { return del_fl; }
	public void setDel_fl(String del_fl) { this.del_fl = del_fl; }
	public String getEtc() { return etc; }
	public void setEtc(String etc) { this.etc = etc; }
	public String getFile_extension() { return file_extension; }
	public String getOriginal_file_nm() { return original_file_nm; }
	public String getReal_path() { return real_path; }
	public void setReal_path(String real_path) { this.real_path = real_path; }
	public String getTb_nm() { return tb_nm; }
	public void setTb_nm(String tb_nm) { this.tb_nm = tb_nm; }
	public String getFile_type() { return file_type; }
	public void setFile_type(String file_type) { this.file_type = file_type; }
}
