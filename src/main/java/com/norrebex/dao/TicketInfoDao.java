/*
 * An empty class in the dao package, with no members.
 */
package com.norrebex.dao;

public class TicketInfoDao {
}
