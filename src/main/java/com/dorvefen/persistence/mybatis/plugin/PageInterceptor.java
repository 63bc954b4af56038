/*
 * A MyBatis plugin on StatementHandler.prepare that rewrites the SQL of any query whose parameter
 * carries a Page. When a page number is set, it first runs a COUNT query on the same connection
 * with the same bound parameters and stores the count on the Page. It then appends ORDER BY from
 * the Page's orders and wraps the SQL for MySQL LIMIT or Oracle ROWNUM paging. The dialect is
 * fixed through strict4 or detected from the connection's product name. The new SQL is written
 * into BoundSql by reflection, so the prepare that follows runs it.
 */
package com.dorvefen.persistence.mybatis.plugin;

import com.dorvefen.persistence.common.util.helper.Navigator;
import com.dorvefen.persistence.common.util.helper.ReflectionHelper;
import com.dorvefen.persistence.mybatis.bean.Order;
import com.dorvefen.persistence.mybatis.bean.Page;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.RoutingStatementHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;

/**
 * 分页插件
 *
 */
@Intercepts(@Signature(
		type = StatementHandler.class,
		method = "prepare",
		args = {Connection.class, Integer.class}
))
public class PageInterceptor implements Interceptor {

	// When null, the dialect is detected from connection metadata on every paged call.
	private Dialect strict = null;

	public PageInterceptor() {
	}

	private PageInterceptor(Dialect strict) {
		this.strict = strict;
	}

	@Override
	public Object intercept(Invocation invoc) throws Throwable {
		RoutingStatementHandler statementHandler = Navigator.explore(invoc.getTarget(), RoutingStatementHandler.class);
		assert statementHandler != null;
		ParameterHandler parameterHandler = statementHandler.getParameterHandler();
		Object parameterObject = parameterHandler.getParameterObject();
		// Queries whose parameter has no Page pass through unchanged.
		Page page = Navigator.exploreParam(parameterObject, Page.class);
		if (page != null) {
			// The mapped statement is read by reflection from the wrapped delegate because the
			// count query needs it to build a parameter handler.
			StatementHandler delegate = (StatementHandler) ReflectionHelper.getFieldValue(statementHandler, "delegate");
			MappedStatement mappedStatment = (MappedStatement) ReflectionHelper.getFieldValue(delegate, "mappedStatement");
			Connection connection = (Connection) invoc.getArgs()[0];
			BoundSql boundSql = statementHandler.getBoundSql();
			String sql = boundSql.getSql();
			// Counting runs on the original SQL before ORDER BY and paging are added, so the count
			// covers all matching rows.
			if (page.getPage() != null)
				countRows(sql, page, connection, mappedStatment, boundSql);
			if (!page.getOrderList().isEmpty())
				sql = orderingSql(sql, page.getOrderList());
			if (page.getPage() != null) {
				sql = pagingSql(sql, page, connection);
			}
			// BoundSql has no setter for its SQL, so the field is overwritten directly.
			ReflectionHelper.setFieldValue(boundSql, "sql", sql);
		}
		return invoc.proceed();
	}

	/**
	 * 获取总行数
	 */
	private int countRows(String sql, Page page, Connection connection, MappedStatement mappedStatement, BoundSql boundSql) throws SQLException {
		String countSql = countSql(sql);
		// Closing the statement closes its result set too. A failing count query fails the query.
		try (PreparedStatement statment = connection.prepareStatement(countSql)) {
			// The count SQL wraps the original text without reordering it, so the same parameter
			// mappings bind the placeholders in the same order.
			BoundSql bSql = new BoundSql(mappedStatement.getConfiguration(), countSql, boundSql.getParameterMappings(), boundSql.getParameterObject());
			// metaParameters is copied when present so that additional parameters held there also
			// resolve in the count query.
			Field f = ReflectionHelper.getField(boundSql.getClass(), "metaParameters");
			if (f != null) {
				MetaObject metaParameters = (MetaObject) ReflectionHelper.getFieldValue(boundSql, "metaParameters");
				ReflectionHelper.setFieldValue(bSql, "metaParameters", metaParameters);
			}
			ParameterHandler parameterHandler = mappedStatement.getConfiguration().newParameterHandler(mappedStatement, boundSql.getParameterObject(), bSql);
			parameterHandler.setParameters(statment);
			ResultSet rs = statment.executeQuery();
			// With no result row, 0 is returned and the Page's row count is left as it was.
			if (!rs.next())
				return 0;
			int rowCount = rs.getInt(1);
			page.setRowCount(rowCount);
			return rowCount;
		}
	}

	/**
	 * 获取分页SQL
	 */
	private String pagingSql(String sql, Page page, Connection connection) {
		return pagingSql(sql, page, strict == null ? Dialect.check(connection) : strict);
	}

	/**
	 * 获取分页SQL
	 */
	private String pagingSql(String sql, Page page, Dialect dialect) {
		StringBuilder pagingSql = new StringBuilder(sql);
		switch (dialect) {
			case MYSQL:
				// Appends "LIMIT offset, n", with n taken from page.getCurrentRow().
				pagingSql.append(" LIMIT ").append(page.getOffset()).append(", ").append(page.getCurrentRow());
				break;
			case ORACLE:
				// Inserts at index 0 run in order, so the second insert becomes the outermost
				// query. With offset 20 and page size 10: SELECT * FROM(SELECT _.*, ROWNUM r
				// FROM(<sql>) _ WHERE ROWNUM <= 30) WHERE r > 20, which yields rows 21 to 30.
				pagingSql
						.insert(0, "SELECT _.*, ROWNUM r FROM(")
						.append(") _ WHERE ROWNUM <= ").append(page.getOffset() + page.getPageSize())
						.insert(0, "SELECT * FROM(")
						.append(") WHERE r > ").append(page.getOffset());
				break;
		}
		return pagingSql.toString();
	}

	/**
	 * 获取总行数SQL
	 */
	private String countSql(String sql) {
		// Produces " SELECT COUNT(0) FROM (<sql>) _P_G"; the alias names the derived table.
		return new StringBuilder(sql)
				.insert(0, " SELECT COUNT(0) FROM (")
				.append(")")
				.append(" _P_G").toString();
	}

	/**
	 * 排序SQL
	 */
	private String orderingSql(String sql, List<Order> orderList) {
		// Each order adds its column and the text of getScending, separated by ", ". For columns a
		// and b this gives " ORDER BY a <x>, b <y>".
		StringBuilder orderingSql = new StringBuilder(sql);
		orderingSql.append(" ORDER BY ");
		for (int i = 0; i < orderList.size(); i++) {
			Order order = orderList.get(i);
			orderingSql.append(order.getColumn()).append(' ').append(order.getScending().toString());
			if (i != orderList.size() - 1) orderingSql.append(", ");
		}
		return orderingSql.toString();
	}

	@Override
	public Object plugin(Object tar) {
		// Only StatementHandler targets are wrapped; every other target is returned as is.
		return tar instanceof StatementHandler ? Plugin.wrap(tar, this) : tar;
	}

	// No configuration properties are read.
	@Override
	public void setProperties(Properties prop) {

	}

	// Fixes the dialect so that connection metadata is never queried.
	public static PageInterceptor strict4(Dialect dialect) {
		return new PageInterceptor(dialect);
	}

	// Each constant carries hint strings that are matched as substrings of the upper-cased
	// database product name.
	private enum Dialect {

		MYSQL("MYSQL"),
		ORACLE("ORACLE");

		private String[] hint;

		Dialect(String... hint) {
			this.hint = hint;
		}

		/**
		 * Returns the first constant, in declaration order, that has a matching hint. An unmatched
		 * product throws DatabaseNotSupportedException. A failure while reading metadata is
		 * rethrown as IllegalStateException.
		 */
		public final static Dialect check(Connection connection) {
			try {
				String productName = connection.getMetaData().getDatabaseProductName().toUpperCase();
				for (Dialect dialect : values())
					for (String hint : dialect.hint)
						if (productName.contains(hint))
							return dialect;
				throw new DatabaseNotSupportedException(productName);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// The message embeds the product name that no dialect matched.
	public static class DatabaseNotSupportedException extends RuntimeException {
		public DatabaseNotSupportedException(String productName) {
			super(MessageFormat.format("Current database [{0}] is not supported!", productName));
		}
	}
}
