-- Tables of the ACL (com.velvora.are.security.acl.persistence.DefaultSqlPersistence), H2 syntax.
-- Run from a dbconfig URL with INIT=RUNSCRIPT FROM 'classpath:acl/acl-schema.sql'.
CREATE TABLE IF NOT EXISTS ACL_PRIVILEGE (
	id VARCHAR(200) PRIMARY KEY,
	type VARCHAR(200) NOT NULL,
	name VARCHAR(200),
	actions VARCHAR,
	description VARCHAR(1000),
	scope VARCHAR(100),
	attributes VARCHAR
);
CREATE TABLE IF NOT EXISTS ACL_USERGROUP (
	id VARCHAR(200) PRIMARY KEY,
	type VARCHAR(200) NOT NULL,
	name VARCHAR(200),
	description VARCHAR(1000),
	scope VARCHAR(100),
	xusers VARCHAR,
	attributes VARCHAR
);
CREATE TABLE IF NOT EXISTS ACL_ROLEPRIVILEGE (
	roleId VARCHAR(200) NOT NULL,
	privilegeId VARCHAR(200) NOT NULL,
	PRIMARY KEY (roleId, privilegeId)
);
CREATE TABLE IF NOT EXISTS ACL_USERROLE (
	userId VARCHAR(200) NOT NULL,
	roleId VARCHAR(200) NOT NULL,
	PRIMARY KEY (userId, roleId)
);
CREATE TABLE IF NOT EXISTS ACL_USERGROUPROLE (
	userGroupId VARCHAR(200) NOT NULL,
	roleId VARCHAR(200) NOT NULL,
	PRIMARY KEY (userGroupId, roleId)
);
