package com.e1c.g5rt.appliedobjects.email.runtime;

import com.e1c.g5rt.appliedobjects.email.common.EmailAuthenticationType;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.vals.IG5TypeHolder;
import com.e1c.g5rt.utils.common.G5Preconditions;

/**
 * Auth email Data
 */
public class EmailAuthentication implements IG5TypeHolder {

	private final String userName;
	private final String userPassword;

	/**
	 * 
	 * @param user
	 *            - user for auth
	 * @param password
	 *            - password for auth
	 * 
	 */
	public EmailAuthentication(String user, String password) {
		G5Preconditions.checkIsNotNullOrEmpty(user);
		G5Preconditions.checkIsNotNullOrEmpty(password);
		this.userName = user;
		this.userPassword = password;
	}

	/**
	 * 
	 * @return auth user name
	 */
	public String getUser() {
		return this.userName;
	}

	/**
	 * Gets the password for auth.
	 *
	 * @return password for auth
	 */
	public String getPassword() {
		return this.userPassword;
	}

	@Override
	public IG5Type getG5Type() {
		return EmailAuthenticationType.INSTANCE;
	}
}
