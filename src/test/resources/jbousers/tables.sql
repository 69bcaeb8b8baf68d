-- Tables of the JBO classes in jbo/users.xml
CREATE TABLE IF NOT EXISTS JU_ORDER (id INT PRIMARY KEY, customer VARCHAR(40), status VARCHAR(2), amount DOUBLE,
	vip VARCHAR(5), operTime TIMESTAMP, operUser VARCHAR(40));
CREATE TABLE IF NOT EXISTS JU_MEMBER (groupId VARCHAR(40), userId VARCHAR(40), PRIMARY KEY (groupId, userId));
