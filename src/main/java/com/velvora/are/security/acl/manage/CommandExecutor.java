/*
 * Runs text commands against the access-control data held by ACLManager and returns each outcome
 * as a ServiceMessage. executeCommand answers help requests itself. Any other input goes through
 * parseCommand, which splits it into tokens and turns leading keywords into a short code such as
 * GPTR. execCommand then looks that code up in Command and calls ACLManager or its inspector. An
 * AREException becomes the message's response code and text. batchExecute runs a script line by
 * line through removeComment and executeCommand, and the SC command reaches it from inside
 * execCommand.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.AREException;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.Privilege;
import com.velvora.are.security.acl.Scope;
import com.velvora.are.security.acl.UserGroup;
import com.velvora.are.security.acl.privilege.HttpModulePrivilege;
import com.velvora.are.security.acl.privilege.HttpRequestPrivilege;
import com.velvora.are.security.acl.privilege.UriPrivilege;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandExecutor {
	/**
	 * SORTED
	 */
	public static final String[] KEYWORDS = new String[]{"ADD","FILTER","FROM","GET","GRANT","LIST","LOAD","MODIFY","MODULE","OPEN","OPTIONS","PERSISTANCE",
			"PRIVILEGE","REMOVE","REVOKE","ROLE","ROLEOWNER","SAVE","SCRIPT","SUMMARY","TO","URI","URL","USER","USERGROUP"};
	/**
	 * Constant names are the codes execCommand finds with valueOf. parseCommand builds the same
	 * names from the long forms, so "GRANT ROLE TO USER" becomes GRTU. Inside the help text, JSON
	 * uses single quotes because parseCommand treats a double quote as the edge of a token.
	 */
	enum Command{
		GP("GET PRIVILEGE(gp) <id>"),
		LP("LIST PRIVILEGE(lp) [id:filter] [name:filter] [type:filter] [description:filter]"),
		AP("ADD PRIVILEGE(ap) \"{'type':'fullPrivelegeClassName-WithIdConstructor', 'id':'privilegeid', 'attributes': {...}}\""),
		RP("REMOVE PRIVILEGE(rp) <privilegeId>"),
		MP("MODIFY PRIVILEGE(mp) <privilegeId>  \"{'name':'name', 'description':'description', 'scope':'scope', 'actions':['a1',...], 'attributes': {...}}\""),
		APU("ADD URL(apu) {/to/path/app.view[#GET,POST]}"),
		APM("ADD MODULE(apm) {/to/path/app[#GET,POST]}"),
		API("ADD URI(api) {/uri-pattern#[0,1,2,3,4]}"),
		GR("GET ROLE(gr) <id>"),
		LR("LIST ROLE(lr) [id:filter]"),
		GPTR("GRANT PRIVILEGE TO ROLE(gptr) <roleId> <privilegeId1> [privilegeId2] [...]"),
		RPFR("REVOKE PRIVILEGE FROM ROLE(rpfr) <roleId> <privilegeId1> [privilegeId2] [...]"),
		GU("GET USER(gu) <id>"),
		LU("LIST USER(lu) [id:filter]"),
		GRTU("GRANT ROLE TO USER(grtu) <userId> <roleId1> [roleId2] [...]"),
		RRFU("REVOKE ROLE FROM USER(rrfu) <userId> <roleId1> [roleId2] [...]"),
		GG("GET USERGROUP(gg) <id>"),
		LG("LIST USERGROUP(lg) [id:filter] [name:filter] [type:filter] [description:filter]"),
		AG("ADD USERGROUP(ag) \"{'type':'fullUserGroupClassName-WithIdConstructor', 'id':'userGroupId', 'attributes': {...}}\""),
		RG("REMOVE USERGROUP(rg) <groupId>"),
		MG("MODIFY USERGROUP(mg) <groupId>  \"{'name':'name', 'description':'description', 'scope':'scope', 'attributes': {...}}\""),
		GRTG("GRANT ROLE TO USERGROUP(grtg) <groupId> <roleId1> [roleId2] [...]"),
		RRFG("REVOKE ROLE FROM USERGROUP(rrfg) <groupId> <roleId1> [roleId2] [...]"),
		AUTG("ADD USER TO USERGROUP(autg) <groupId> <userId1> [userId2] [...]"),
		RUFG("REMOVE USER FROM USERGROUP(rufg) <userId1> <userId1> [userId2] [...]"),
		GO("GET ROLEOWNER(go) <id>"),
		GPO("GET PERSISTANCE OPTIONS"),
		SPO("SET PERSISTANCE OPTIONS \"{'opt1':'a', 'opt2':'b', 'opt3':10}\""),
		SUM("SUMMARY(sum)"),
		LO("LOAD(lo)"),
		SA("SAVE(sa)"),
		SC("SCRIPT(sc) <file|uri>"),
		OP("OPEN <file|uri>"),
		;

		private String helpMessage = null;
		Command(String hlpMsg){
			this.helpMessage = hlpMsg;
		}
		public String getHelpMessage() {
			return helpMessage;
		}
	}

	/**
	 * Always returns a message, starting from an OK one. Errors change its response code and text
	 * rather than escaping the method.
	 */
	public ServiceMessage executeCommand(String cmdString){
		ServiceMessage result = ServiceMessage.getOKMessage();
		// Blank input gets code -1 and is never parsed.
		if(StringX.isSpace(cmdString)){
			result.getSysHead().setResponseCode("-1");
			result.getSysHead().setResponseMessage("Command is empty!");
			return result;
		}
		String[] cmd = null;
		try{
			String cs = StringX.trimAll(cmdString);
			// Help is checked before parsing, without regard to case. It lists every Command help
			// string plus one line for help itself.
			if(cs.equalsIgnoreCase("help") || cs.equalsIgnoreCase("?") || cs.equalsIgnoreCase("h")){
				Json hlp = Json.createArray();
				for(Command cm : Command.values()){
					hlp.putElement(cm.getHelpMessage());
				}
				hlp.putElement("HELP(h,?): print this help messages!");
				result.setBodyObject(hlp);
				return result;
			}
			cmd = parseCommand(cs);
			// Commands that only change data return null, so the body stays unset.
			Object o = execCommand(cmd);
			if(o != null) result.setBodyObject(o);
		}catch(AREException e){
			result.getSysHead().setResponseCode(e.getErrorCode());
			result.getSysHead().setResponseMessage(e.getErrorMessage());
		}
		return result;
	}

	/**
	 * cmd[0] holds the command code and the remaining entries are its arguments. Query commands
	 * return the object to place in the reply body, and changing commands return null.
	 */
	protected Object execCommand(String[] cmd) throws AREException {
		Command cm = null;
		Object re = null;
		try{
			// Uppercasing lets the short forms typed in lower case, such as "gptr", match the
			// constant names.
			cm = Command.valueOf(cmd[0].toUpperCase());
		}catch(Exception ex){
			AREException.error("Invlaid Command: " + cmd[0], ex);
		}
		if(cm == null) AREException.error("Invlaid Command: " + cmd[0]);
		switch(cm){
		case GP:
			if(cmd.length < 2) AREException.error("Get privilege error, need id argument!");
			re = ACLManager.getInspector().getPrivilege(cmd[1]);
			break;
		case LP:
			Json param = createParam(cmd);
			// A key missing from the parameters accepts every privilege. "type" is matched against
			// the privilege's runtime class name, so "type:*Uri*" selects by class.
			re = ACLManager.getInspector().listPrivilege((privilege) -> {
				return (param.getString("id")==null || StringX.compileWildcard(param.getString("id"), false).match(privilege.getId())) &&
						(param.getString("name")==null || StringX.compileWildcard(param.getString("name"), false).match(privilege.getName())) &&
						(param.getString("type")==null || StringX.compileWildcard(param.getString("type"), false).match(privilege.getClass().getName())) &&
						(param.getString("description")==null || StringX.compileWildcard(param.getString("description"), false).match(privilege.getDescription()));
			});
			break;
		case AP:
			if(cmd.length < 2) AREException.error("Add privilege error, need a arguments with json format!");
			// Joins the tokens again with single spaces to rebuild JSON that was typed without
			// quotes. For example, the tokens {'id': and 'p1'} become {'id': 'p1'}, and runs of
			// spaces collapse to one.
			String cs = cmd.length == 2 ? cmd[1] : String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length));
			Json c = JsonDecoder.decode(cs);
			Privilege p = Privilege.createPrivilege(c);
			// A null from createPrivilege adds nothing.
			if(p != null) ACLManager.addPrivilege(p);
			break;
		case RP:
			if(cmd.length < 2) AREException.error("Get privilege error, need id argument!");
			ACLManager.removePrivilege(cmd[1]);
			break;
		case MP:
			if(cmd.length < 3) AREException.error("Modify privilege error, need id  and arguments with json format!");
			String id = cmd[1];
			// Only cmd[2] is decoded, so the JSON must arrive as one quoted token, unlike AP.
			Json mp = JsonDecoder.decode(cmd[2]);
			Json ac = mp.getJson("actions");
			Json at = mp.getJson("attributes");
			// Keys missing from the JSON are passed as null. Scope is parsed only when present,
			// actions become a String array and attributes an Element array.
			ACLManager.modifyPrivilege(id,
					mp.getString("name"), mp.getString("description"),
					mp.getString("scope")==null ? null : Scope.scope(mp.getString("scope")),
					ac == null ? null : ac.valueArray(new String[ac.size()]),
					at == null ? null : at.elementList().toArray(new Element[at.size()]));
			break;
		case APU:
			if(cmd.length < 2) AREException.error("Add url privielge error, need id argument!");
			// cmd[1] is the privilege id. The name and description are optional positional
			// arguments, and anything after them is ignored.
			HttpRequestPrivilege pu = new HttpRequestPrivilege(cmd[1]);
			if(cmd.length > 2) pu.setName(cmd[2]);
			if(cmd.length > 3) pu.setDescription(cmd[3]);
			ACLManager.addPrivilege(pu);
			break;
		case APM:
			if(cmd.length < 2) AREException.error("Add url privielge error, need id argument!");
			HttpModulePrivilege pm = new HttpModulePrivilege(cmd[1]);
			if(cmd.length > 2) pm.setName(cmd[2]);
			if(cmd.length > 3) pm.setDescription(cmd[3]);
			ACLManager.addPrivilege(pm);
			break;
		case API:
			if(cmd.length < 2) AREException.error("Add url privielge error, need id argument!");
			UriPrivilege pi = new UriPrivilege(cmd[1]);
			if(cmd.length > 2) pi.setName(cmd[2]);
			if(cmd.length > 3) pi.setDescription(cmd[3]);
			ACLManager.addPrivilege(pi);
			break;
		case GR:
			if(cmd.length < 2) AREException.error("Get role error, need id argument!");
			re = ACLManager.getInspector().getRole(cmd[1]);
			break;
		case LR:
			// Takes one wildcard pattern matched against role ids. If it is missing or empty, a
			// null filter is passed.
			if(cmd.length < 2 || StringX.isEmpty(cmd[1]))
				re = ACLManager.getInspector().listRole(null);
			else
				re = ACLManager.getInspector().listRole((rid) -> { return StringX.matchWildcard(rid, cmd[1]);});
			break;
		case GPTR:
			if(cmd.length < 3) AREException.error("Grant privilege to role error, need one roleId and one or more privielgeId!");
			// Every argument after the role id is taken as a privilege id.
			ACLManager.grantPrivilegeToRole(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case RPFR:
			if(cmd.length < 3) AREException.error("Grant privilege to role error, need one roleId and one or more privielgeId!");
			ACLManager.revokePrivilegeFromRole(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case GU:
			if(cmd.length < 2) AREException.error("Get user error, need id argument!");
			re = ACLManager.getInspector().getUser(cmd[1]);
			break;
		case LU:
			if(cmd.length < 2 || StringX.isEmpty(cmd[1]))
				re = ACLManager.getInspector().listUser(null);
			else
				re = ACLManager.getInspector().listUser((uid) -> { return StringX.matchWildcard(uid, cmd[1]);});
			break;
		case GRTU:
			if(cmd.length < 3) AREException.error("Grant role to user error, need one userId and one or more roleId!");
			ACLManager.grantRoleToUser(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case RRFU:
			if(cmd.length < 3) AREException.error("Revoke role from user error, need one userId and one or more roleId!");
			ACLManager.revokeRoleFromUser(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case GG:
			if(cmd.length < 2) AREException.error("Get usergroup error, need id argument!");
			re = ACLManager.getInspector().getUserGroup(cmd[1]);
			break;
		case LG:
			// Filters in the same way as LP, but over user groups.
			Json parm = createParam(cmd);
			re = ACLManager.getInspector().listUserGroup((group) -> {
				return (parm.getString("id")==null || StringX.compileWildcard(parm.getString("id"), false).match(group.getId())) &&
						(parm.getString("name")==null || StringX.compileWildcard(parm.getString("name"), false).match(group.getName())) &&
						(parm.getString("type")==null || StringX.compileWildcard(parm.getString("type"), false).match(group.getClass().getName())) &&
						(parm.getString("description")==null || StringX.compileWildcard(parm.getString("description"), false).match(group.getDescription()));
			});
			break;
		case AG:
			if(cmd.length < 2) AREException.error("Add usergroup error, need a arguments with json format!");
			// Rebuilds split JSON the same way AP does.
			String gs = cmd.length == 2 ? cmd[1] : String.join(" ", Arrays.copyOfRange(cmd, 1, cmd.length));
			Json g = JsonDecoder.decode(gs);
			UserGroup ug = UserGroup.createUserGroup(g);
			if(ug != null) ACLManager.addUserGroup(ug);
			break;
		case RG:
			if(cmd.length < 2) AREException.error("Remove usergroup error, need id argument!");
			ACLManager.removeUserGroup(cmd[1]);
			break;
		case MG:
			if(cmd.length < 3) AREException.error("Modify usergroup error, need id  and arguments with json format!");
			String gid = cmd[1];
			// Like MP, only reads a single quoted JSON token.
			Json mg = JsonDecoder.decode(cmd[2]);
			Json ga = mg.getJson("attributes");
			ACLManager.modifyUserGroup(gid,
					mg.getString("name"), mg.getString("description"),
					mg.getString("scope")==null ? null : Scope.scope(mg.getString("scope")),
					ga == null ? null : ga.elementList().toArray(new Element[ga.size()]));
			break;
		case GRTG:
			if(cmd.length < 3) AREException.error("Grant role to usergroup error, need one groupId and one or more roleId!");
			ACLManager.grantRoleToUserGroup(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case RRFG:
			if(cmd.length < 3) AREException.error("Revoke role from usergroup error, need one groupId and one or more roleId!");
			ACLManager.revokeRoleFromUserGroup(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case AUTG:
			if(cmd.length < 3) AREException.error("Add user to group error, need one userGroupId and one or more userId!");
			ACLManager.addUserToUserGroup(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case RUFG:
			if(cmd.length < 3) AREException.error("Remove user to group error, need one userGroupId and one or more userId!");
			ACLManager.removeUserFromUserGroup(cmd[1], Arrays.copyOfRange(cmd, 2, cmd.length));
			break;
		case GO:
			if(cmd.length < 2) AREException.error("Get roleowner error, need id argument!");
			re = ACLManager.getInspector().getRoleOwner(cmd[1]);
			break;
		case GPO:
			re = ACLManager.getPersistenceOptions();
			break;
		case SPO:
			if(cmd.length < 2) AREException.error("Set persistance options error, need options argument!");
			Json opts = JsonDecoder.decode(cmd[1]);
			// Each element of the decoded JSON object becomes one persistence option.
			ACLManager.setPersistenceOptions(opts.elementList().toArray(new JsonElement[0]));
			break;
		case SUM:
			re = ACLManager.getInspector().summary();
			break;
		case LO:
			// The reply is the summary taken after the load. SA below does the same after saving.
			ACLManager.load();
			re = ACLManager.getInspector().summary();
			break;
		case SA:
			ACLManager.save();
			re = ACLManager.getInspector().summary();
			break;
		case SC:
			if(cmd.length < 2) AREException.error("Execute script error, need source file or uri argument!");
			try {
				// The body becomes the list of per-line messages from the script. An IOException
				// is reported as a script error.
				re = batchExecute(cmd[1]);
			} catch (IOException e) {
				AREException.error("Execute script error!", e);
			}
			break;
		default:
			AREException.error("Invalid command!");
			break;
		}
		return re;
	}
	
	/**
	 * Builds a JSON object from "key:value" arguments, splitting each at its first colon.
	 * "name:adm*" yields name=adm*, and "type:a:b" yields type=a:b.
	 */
	private Json createParam(String[] cmd){
		Json param = Json.createObject();
		for(int i = 1; i < cmd.length; i++){
			int idx = cmd[i].indexOf(':');
			// Requires at least one character on each side of the colon, so "name:" and ":x" are
			// skipped.
			if(idx > 0 && idx < cmd[i].length() - 1){
				String k = StringX.trimAll(cmd[i].substring(0, idx));
				// The value is trimmed only at its start, while the key is trimmed fully. Entries
				// that are empty after trimming are dropped.
				String v = StringX.trimStart(cmd[i].substring(idx + 1));
				if(!StringX.isEmpty(k) && !StringX.isEmpty(v))
					param.putElement(k, v);
			}
		}
		return param;
	}

	/**
	 * A relative path resolves against the process working directory. try-with-resources closes
	 * the reader even when reading fails.
	 */
	public List<ServiceMessage> batchExecute(String file) throws IOException{
		List<ServiceMessage> result = null;
		Path path = new File(file).toPath();
		try (BufferedReader reader = Files.newBufferedReader(path)){
			result = batchExecute(reader);
		}
		return result;		
	}
	public List<ServiceMessage> batchExecute(BufferedReader reader) throws IOException{
		List<ServiceMessage> result = new ArrayList<>();
		String cmd = null;
		// executeCommand catches AREException, so a failing line is recorded in its own message
		// and later lines still run. The list holds one entry for each line that is not skipped.
		while((cmd = reader.readLine()) != null){
			String c = removeComment(cmd);
			if(c != null) result.add( executeCommand(c) );
		}
		return result;		
	}
	
	/**
	 * Returns null for blank lines and for lines whose trimmed text starts with '#'. Otherwise it
	 * returns the trimmed line without a trailing comment.
	 */
	String removeComment(String cmd){
		if(StringX.isSpace(cmd)) return null;
		String c = cmd.trim();
		if(c.startsWith("#")) return null;
		int i = c.length();
		char ch;
		// Scans backward for the rightmost double quote, single quote or '#'. A comment is cut
		// only when its '#' lies after every quote, so an unquoted argument containing '#' is cut
		// at that '#'.
		while(i > 0){
			ch = c.charAt(--i);
			if(ch == '"' || ch == '\'' || ch == '#') break;
		}
		while(((ch = c.charAt(i)) == '#' || Character.isWhitespace(ch)) && --i >= 0);
		// When no marker was found, i ends at 0 and the trimmed line is kept whole.
		if(i > 0) c = c.substring(0, i + 1);
		return c;
	}

	/**
	 * Splits on whitespace, and a double-quoted span becomes one token without its quotes.
	 */
	String[] parseCommand(String cmd) throws AREException{
		ArrayList<String> words = new ArrayList<>();
		char ch;
		int off = 0, l = cmd.length();
		boolean quto = false;
		StringBuffer word = null;
		while(off < l){
			ch = cmd.charAt(off++);
			// An opening quote starts a fresh token and a closing quote stores it, even if empty.
			// Text inside is kept verbatim, whitespace included.
			if(ch == '"'){
				if(quto){
					words.add(word.toString());
					word = null;
				}else{
					word = new StringBuffer();
				}
				quto = !quto;
				continue;
			}
			if(quto){
				word.append(ch);
				continue;
			}
			// Outside quotes, whitespace ends the current token, and repeated whitespace produces
			// no empty tokens.
			if(Character.isWhitespace(ch)){
				if(word != null){
					words.add(word.toString());
					word = null;
				}
				continue;
			}
			if(word == null) word = new StringBuffer();
			word.append(ch);
		}
		// An unclosed quote is reported as an error.
		if(quto) AREException.error("Command error, string iteler not close!");
		if(word != null) words.add(word.toString());
		StringBuffer func = new StringBuffer();
		int w = 0;
		int s = words.size();
		String wd = null;
		// Uppercased tokens are looked up in KEYWORDS with binarySearch, which only works while
		// that array stays sorted. The loop stops at the first token that is not a keyword, so an
		// argument spelled like a keyword, quoted or not, is also consumed. In "GET USER user",
		// both "USER" and "user" are consumed, giving GUU.
		for(; w < s; w++){
			if(Arrays.binarySearch(KEYWORDS, wd = words.get(w).toUpperCase()) < 0) break;
			// Each keyword adds its first letter except these listed ones. "ADD URL" gives A plus
			// PU, which is APU.
			if(wd.equals("USERGROUP")) func.append('G');
			else if(wd.equals("ROLEOWNER")) func.append('O');
			else if(wd.equals("URL")) func.append("PU");
			else if(wd.equals("MODULE")) func.append("PM");
			else if(wd.equals("URI")) func.append("PI");
			else if(wd.equals("SUMMARY")) func.append("SUM");
			else if(wd.equals("LOAD")) func.append("LO");
			else if(wd.equals("SAVE")) func.append("SA");
			else if(wd.equals("SCRIPT")) func.append("SC");
			else func.append(wd.charAt(0));
		}
		// The result holds the code plus the words that remain. For "GRANT PRIVILEGE TO ROLE r1
		// p1", s=6 and w=4, so the length is 6-4+1=3 and the result is [GPTR, r1, p1].
		String[] r = new String[words.size() - Math.max(w,1) + 1];
		// With no leading keyword, such as "gptr r1 p1", the tokens pass through unchanged and the
		// first one serves as the code.
		if(w == 0){
			r = words.toArray(r);
		}else{
			// The sublist starts at the last keyword, whose slot is then overwritten with the
			// built code.
			r = words.subList(w-1, words.size()).toArray(r);
			r[0] = func.toString();
		}
		return r;
	}
}
