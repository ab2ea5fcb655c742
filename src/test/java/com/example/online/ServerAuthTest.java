package com.example.online;

import static org.junit.Assert.*;

import com.ralmerex.util.UserSession;

import org.junit.Test;

public class ServerAuthTest extends AppTestCase {
	@Test
	public void loginStoresSession() throws Exception {
		loginAs("13800000001", "123456");
		assertEquals("1", UserSession.getUserId());
		assertFalse(UserSession.getToken().isEmpty());
	}
}
