/*
 * Account bean filled by GenericParser. Each setter's XmlElement name is the tag whose text is
 * converted to the parameter type and passed in, so following a renamed tag means changing only
 * the annotation.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

/**
 * Directory account from the login and sign-up answers. The first eight fields are stored in
 * LoginAccount; authenticateAccount, authmessage, validade and message come only from the server.
 */
public class Account {
	/**
	 * Stays 0 when the answer has no member_id, because the parser skips missing tags and empty
	 * numeric tags.
	 */
	private int id;
	private String userName;
	private String name;
	private String firstName;
	private String lastName;
	private String email;
	private String location;
	private String ip;
	private boolean authenticateAccount;
	private String authmessage;
	private boolean validade;
	private String message;

	public int getId() {
		return id;
	}

	/**
	 * The server's member number becomes the id. For example, <member_id>3</member_id> makes
	 * getId() return 3.
	 */
	@XmlElement(name = "member_id")
	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	@XmlElement(name = "username")
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	@XmlElement(name = "name")
	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	@XmlElement(name = "first_name")
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	@XmlElement(name = "last_name")
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	@XmlElement(name = "email")
	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocation() {
		return location;
	}

	@XmlElement(name = "location")
	public void setLocation(String location) {
		this.location = location;
	}

	public String getIp() {
		return ip;
	}

	@XmlElement(name = "ip")
	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isAuthenticateAccount() {
		return authenticateAccount;
	}

	/**
	 * The parser gives true only for "true" in any letter case or for "1". Text such as "yes"
	 * gives false.
	 */
	@XmlElement(name = "authenticated")
	public void setAuthenticateAccount(boolean authenticateAccount) {
		this.authenticateAccount = authenticateAccount;
	}

	public String getAuthmessage() {
		return authmessage;
	}

	@XmlElement(name = "authmessage")
	public void setAuthmessage(String authmessage) {
		this.authmessage = authmessage;
	}

	public boolean isValidade() {
		return validade;
	}

	/**
	 * Bound to the tag validated; the parser matches the tag name and never looks at the setter's
	 * own name.
	 */
	@XmlElement(name = "validated")
	public void setValidade(boolean validade) {
		this.validade = validade;
	}

	public String getMessage() {
		return message;
	}

	@XmlElement(name = "message")
	public void setMessage(String message) {
		this.message = message;
	}
}
