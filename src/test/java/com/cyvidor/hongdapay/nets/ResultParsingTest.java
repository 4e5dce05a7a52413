/*
 * Pins down how BasicResult and MapResult turn a response body into a result object. A resultCode
 * of 0, as number or string, is success. A body that does not parse as a JSON object becomes code
 * -1 with a fixed format-error reason. The typed overload fills a Result subclass with the same
 * rules. It is plain JUnit with no Android runtime.
 */
package com.cyvidor.hongdapay.nets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvidor.hongdapay.models.Result.AccountbalanceResult;

import org.junit.Test;

public class ResultParsingTest {

    @Test
    public void basicResultReadsTheEnvelopeAndTurnsBadJsonIntoAnError() {
        // The code arrives as the string "2" and still reads as a non-zero code, so the call is
        // not successful.
        BasicResult refused = BasicResult.parseResult("{\"resultCode\":\"2\",\"resultReason\":\"密码错误\"}");
        assertFalse(refused.isSuccessful());
        assertEquals("密码错误", refused.getResultReason());
        // A reply without a code counts as success in this parser.
        assertTrue(BasicResult.parseResult("{\"resultReason\":\"ok\"}").isSuccessful());

        // An HTML error page is not JSON. The parser answers with code -1 and the format-error
        // reason instead of throwing.
        BasicResult broken = BasicResult.parseResult("<html>502</html>");
        assertEquals(-1, broken.getResultCode());
        assertEquals("服务器返回数据格式错误!", broken.getResultReason());
    }

    @Test
    public void typedResultCarriesItsPayloadOrTheFormatError() {
        // money stays the string "12.50"; no number conversion takes place.
        AccountbalanceResult ok = BasicResult.parseResult("{\"resultCode\":0,\"money\":\"12.50\"}", AccountbalanceResult.class);
        assertTrue(ok.isSuccessful());
        assertEquals("12.50", ok.getMoney());

        // A syntax error in the typed overload also yields an instance of the requested class,
        // carrying the format-error reason rather than null.
        AccountbalanceResult broken = BasicResult.parseResult("{not json", AccountbalanceResult.class);
        assertFalse(broken.isSuccessful());
        assertEquals("服务器返回数据格式错误!", broken.getResultReason());
    }

    @Test
    public void anEmptyOrNullBodyIsAFormatErrorInEveryParser() {
        // Both the empty string and the JSON literal null give no object. All three parsers must
        // treat that as a format error.
        for (String body : new String[]{"", "null"}) {
            assertEquals(-1, BasicResult.parseResult(body).getResultCode());
            AccountbalanceResult typed = BasicResult.parseResult(body, AccountbalanceResult.class);
            assertEquals("服务器返回数据格式错误!", typed.getResultReason());
            assertFalse(MapResult.parseResult(body).isSuccessful());
        }
    }

    @Test
    public void mapResultNeedsAZeroCodeInEitherForm() {
        assertTrue(MapResult.parseResult("{\"resultCode\":0,\"url\":\"http://x\"}").isSuccessful());
        assertTrue(MapResult.parseResult("{\"resultCode\":\"0\"}").isSuccessful());
        // Unlike BasicResult, MapResult does not count a missing code as success.
        assertFalse(MapResult.parseResult("{\"resultReason\":\"no code\"}").isSuccessful());

        // A truncated array, "[1,2" with no closing bracket, is malformed and not an object, so it
        // gives the format-error reason.
        MapResult broken = MapResult.parseResult("[1,2");
        assertFalse(broken.isSuccessful());
        assertEquals("服务器返回数据格式错误!", broken.getResultReason());
    }
}
