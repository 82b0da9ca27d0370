/*
 * Gives DBAdapter its database name, upgrade statements and creation statements.
 */
package com.mivanix.eputils.db;

/**
 * 数据库配置
 */
public interface DBAdapterConfig {

	String getDataBaseName();

	String[] getUpateSql();

	String[] getCreateSql();
}
