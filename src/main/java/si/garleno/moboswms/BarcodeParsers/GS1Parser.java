package si.garleno.moboswms.BarcodeParsers;

import android.content.Context;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import si.garleno.moboswms.domain.GS1;
import si.garleno.moboswms.domain.Session;
import si.garleno.moboswms.domain.response.ResponseBarcodeParserSetting;
import si.garleno.moboswms.domain.response.ResponseGeneralSetting;

/**
 * Parses GS1 element strings: raw with GS (FNC1) separators, after a GS1 symbology identifier
 * (]C1, ]e0, ]d2, ]Q3, ]J1), or in the bracketed form "(01)...(10)...". The parser options are
 * static: Session.setDocumentSettings refreshes them from the stored settings.
 */
public class GS1Parser {
    private static final char GS = '\u001D';
    private static final List<String> GS1_SYMBOLOGIES = Arrays.asList("]C1", "]e0", "]d2", "]Q3", "]J1");
    private static final Pattern BRACKETED = Pattern.compile("\\((\\d{2,4})\\)([^(]+)");
    private static final Pattern CSET82 = Pattern.compile("[!\"%&'()*+,\\-./0-9:;<=>?A-Z_a-z]+");
    /** Barcode parser 27: an SSCC (AI 00) of another length than 18, ended by GS or the code's end. */
    private static final int PARSER_VARIABLE_SSCC = 27;

    /** AI -> data length: positive is fixed, negative is the maximum of a variable length. */
    private static final Map<String, Integer> AI_LENGTHS = new HashMap<>();

    static {
        String[] table = {
                "00:18", "01:14", "02:14", "03:14", "10:-20", "11:6", "12:6", "13:6", "15:6", "16:6", "17:6",
                "20:2", "21:-20", "22:-20", "30:-8", "37:-8", "90:-30",
                "235:-28", "240:-30", "241:-30", "242:-6", "243:-20", "250:-30", "251:-30", "253:-30", "254:-20",
                "255:-25", "400:-30", "401:-30", "402:17", "403:-30", "420:-20", "421:-12", "422:3", "423:-15",
                "424:3", "425:-15", "426:3", "427:-3",
                "3900:-15", "3910:-18", "3920:-15", "3930:-18", "3940:4", "3950:6",
                "7001:13", "7002:-30", "7003:10", "7004:-4", "7005:-12", "7006:6", "7007:-12", "7008:-3",
                "7009:-10", "7010:-2", "7011:-10", "7020:-20", "7021:-20", "7022:-20", "7023:-30", "7040:4",
                "7240:-20",
                "8001:14", "8002:-20", "8003:-30", "8004:-30", "8005:6", "8006:18", "8007:-34", "8008:-12",
                "8009:-50", "8010:-30", "8011:-12", "8012:-20", "8013:-25", "8017:18", "8018:18", "8019:-10",
                "8020:-25", "8026:18", "8110:-70", "8111:4", "8112:-70", "8200:-70"};
        for (String row : table) {
            String[] parts = row.split(":");
            AI_LENGTHS.put(parts[0], Integer.valueOf(parts[1]));
        }
        for (int i = 91; i <= 99; i++) {
            AI_LENGTHS.put(String.valueOf(i), -90);
        }
        for (int i = 410; i <= 417; i++) {
            AI_LENGTHS.put(String.valueOf(i), 13);
        }
        for (int i = 710; i <= 717; i++) {
            AI_LENGTHS.put(String.valueOf(i), -20);
        }
        for (int i = 7030; i <= 7039; i++) {
            AI_LENGTHS.put(String.valueOf(i), -30);
        }
        // measures 3100-3699 (the 4th digit is the decimal point position) and amounts 390n-395n
        for (int i = 3100; i <= 3699; i++) {
            AI_LENGTHS.put(String.valueOf(i), 6);
        }
        for (int i = 1; i <= 9; i++) {
            for (int base = 3900; base <= 3950; base += 10) {
                AI_LENGTHS.put(String.valueOf(base + i), AI_LENGTHS.get(String.valueOf(base)));
            }
        }
    }

    private static boolean useWeightAsAmount;
    private static boolean useProdDateAsBestBeforeDate;
    private static boolean useLotAsOrderNumber;
    private static List<String> aisAddedToLot = new ArrayList<>();
    private static List<String> aisAddedToSerial = new ArrayList<>();

    /**
     * Parses a complete GS1 code. An unmarked code (no symbology identifier, GS or brackets) counts
     * as GS1 only when it carries an SSCC, GTIN or content AI. Anything else gives isGS1() false
     * with the code (less a symbology identifier) as original input.
     */
    public GS1 parse(String input, Context context) {
        return parse(input, context, false);
    }

    /** Like parse, but also takes a code of other AIs only, e.g. "10LOT" or "17260131\u001D21SN". */
    public GS1 parseGs1Fragment(String input, Context context) {
        return parse(input, context, true);
    }

    /**
     * Reduces a GS1 label carrying an order number (AI 400, or the lot when the lot is used as
     * order number) to that number; any other code is returned unchanged.
     */
    public String parseSiemensHealthcareDiagnostic(String content, Context context) {
        GS1 gs1 = parse(content, context);
        return gs1.isGS1() && gs1.getOrderNumber() != null ? gs1.getOrderNumber() : content;
    }

    /** Whether the barcode parser with this id is enabled in the stored barcode parser settings. */
    public static boolean isParserEnabled(int id, Context context) {
        if (context == null) {
            return false;
        }
        List<ResponseBarcodeParserSetting> settings = Session.getBarcodeParserSettings(context);
        if (settings != null) {
            for (ResponseBarcodeParserSetting setting : settings) {
                if (setting != null && setting.id == id) {
                    return setting.enabled;
                }
            }
        }
        return false;
    }

    /** Net weight in kg (310n) and EAN-13 weight codes give the count. */
    public void setUseWeightAsAmountFromSettings(Context context) {
        useWeightAsAmount = isHiddenSettingOn("GS1_PARSER_USE_WEIGHT_AS_AMOUNT", context);
    }

    /** Without a best-before date (15), the production date (11) is taken as one. */
    public void setUseProdDateAsBestBeforeDate(Context context) {
        useProdDateAsBestBeforeDate = isHiddenSettingOn("GS1_PARSER_USE_PROD_DATE_AS_BEST_BEFORE_DATE", context);
    }

    /** Without an order number (400), the lot (10) is taken as one. */
    public void setUseLotAsOrderNumber(Context context) {
        useLotAsOrderNumber = isHiddenSettingOn("GS1_PARSER_USE_LOT_AS_ORDER_NUMBER", context);
    }

    /** General setting parser_add_ai_to_lot: AIs (e.g. "21" or "240,22") whose data is appended to the lot. */
    public void setParserAddAiToLot(Context context) {
        ResponseGeneralSetting setting = Session.getGeneralSettingKey(context);
        aisAddedToLot = toAiList(setting != null ? setting.getParserAddAiToLot() : null);
    }

    /** General setting parser_add_ai_to_serial: AIs whose data is appended to the serial. */
    public void setParserAddAiToSerial(Context context) {
        ResponseGeneralSetting setting = Session.getGeneralSettingKey(context);
        aisAddedToSerial = toAiList(setting != null ? setting.getParserAddAiToSerial() : null);
    }

    private static boolean isHiddenSettingOn(String name, Context context) {
        return Session.getGeneralSettingHidden(name, context).getIntValue() == 1;
    }

    private static List<String> toAiList(String setting) {
        List<String> ais = new ArrayList<>();
        if (setting != null) {
            for (String ai : setting.split("\\D+")) {
                if (!ai.isEmpty()) {
                    ais.add(ai);
                }
            }
        }
        return ais;
    }

    private GS1 parse(String input, Context context, boolean fragment) {
        GS1 result = new GS1();
        result.setOriginalInput(input);
        if (input == null) {
            return result;
        }

        String code = input;
        boolean gs1Symbology = false;
        if (code.length() >= 3 && code.charAt(0) == ']') {
            gs1Symbology = GS1_SYMBOLOGIES.contains(code.substring(0, 3));
            code = code.substring(3);
            result.setOriginalInput(code);
        }
        // trim() also drops a leading FNC1 sent as GS
        String data = code.trim();
        boolean bracketed = data.startsWith("(");
        boolean marked = gs1Symbology || bracketed || data.indexOf(GS) >= 0;

        Map<String, String> ais = new LinkedHashMap<>();
        boolean parsed = false;
        if (marked || !isProductCode(data)) {
            parsed = read(data, bracketed, false, ais);
            if (!parsed && isParserEnabled(PARSER_VARIABLE_SSCC, context)) {
                ais.clear();
                parsed = read(data, bracketed, true, ais);
            }
        }

        if (parsed && (fragment || marked || ais.containsKey("00") || ais.containsKey("01") || ais.containsKey("02"))) {
            fill(result, ais);
        } else if (useWeightAsAmount && data.matches("2\\d{12}") && isCheckDigitValid(data)) {
            // EAN-13 of restricted circulation: 2, prefix digit, 5-digit item, weight in grams, check digit
            result.setGS1MatchResult(true);
            result.setIsEAN13WeightCode(true);
            result.setGtin(data);
            result.setCount(new BigDecimal(new BigInteger(data.substring(7, 12)), 3).stripTrailingZeros().toPlainString());
        }
        return result;
    }

    private void fill(GS1 result, Map<String, String> ais) {
        result.setGS1MatchResult(true);
        result.setParsedAICount(ais.size());
        result.setSscc(ais.get("00"));
        result.setGtin(ais.get("01"));
        result.setContent(ais.get("02"));
        result.setLot(join(ais.get("10"), "10", aisAddedToLot, ais));
        result.setSerial(join(ais.get("21"), "21", aisAddedToSerial, ais));
        result.setProdDate(ais.get("11"));
        result.setDueDate(ais.get("12"));
        result.setExpirationDate(ais.get("17"));
        result.setBestBeforeDate(ais.get("15") == null && useProdDateAsBestBeforeDate ? ais.get("11") : ais.get("15"));
        result.setOrderNumber(ais.get("400") == null && useLotAsOrderNumber ? ais.get("10") : ais.get("400"));

        String count = ais.get("30") != null ? ais.get("30") : ais.get("37");
        BigDecimal amount = count != null ? new BigDecimal(count) : null;
        if (useWeightAsAmount) {
            for (Map.Entry<String, String> ai : ais.entrySet()) {
                if (ai.getKey().startsWith("310")) {
                    amount = new BigDecimal(new BigInteger(ai.getValue()), ai.getKey().charAt(3) - '0');
                    break;
                }
            }
        }
        if (amount != null) {
            result.setCount(amount.stripTrailingZeros().toPlainString());
        }
    }

    /** The value of the own AI followed by the data of each added AI the code carries. */
    private static String join(String value, String ownAi, List<String> addedAis, Map<String, String> ais) {
        StringBuilder sb = new StringBuilder(value != null ? value : "");
        for (String ai : addedAis) {
            if (!ai.equals(ownAi) && ais.get(ai) != null) {
                sb.append(ais.get(ai));
            }
        }
        return value == null && sb.length() == 0 ? null : sb.toString();
    }

    /** Reads every AI of the code into ais; false when the code is not a well-formed GS1 string. */
    private static boolean read(String data, boolean bracketed, boolean variableSscc, Map<String, String> ais) {
        if (bracketed) {
            Matcher matcher = BRACKETED.matcher(data);
            int pos = 0;
            while (pos < data.length()) {
                if (!matcher.find(pos) || matcher.start() != pos) {
                    return false;
                }
                String ai = matcher.group(1);
                String value = matcher.group(2);
                Integer length = AI_LENGTHS.get(ai);
                if (length == null || aiLength(ai, 0) != ai.length()) {
                    return false;
                }
                boolean freeSscc = variableSscc && ai.equals("00");
                if (!freeSscc && (length > 0 ? value.length() != length : value.length() > -length)) {
                    return false;
                }
                if (!add(ai, value, freeSscc, ais)) {
                    return false;
                }
                pos = matcher.end();
            }
            return !ais.isEmpty();
        }

        int pos = 0;
        while (pos < data.length()) {
            if (data.charAt(pos) == GS) {
                pos++;
                continue;
            }
            int aiLength = aiLength(data, pos);
            if (aiLength < 0 || pos + aiLength > data.length()) {
                return false;
            }
            String ai = data.substring(pos, pos + aiLength);
            Integer length = AI_LENGTHS.get(ai);
            if (length == null) {
                return false;
            }
            pos += aiLength;

            boolean freeSscc = variableSscc && ai.equals("00");
            int end;
            if (length > 0 && !freeSscc) {
                end = pos + length;
                if (end > data.length()) {
                    return false;
                }
            } else {
                end = data.indexOf(GS, pos);
                if (end < 0) {
                    end = data.length();
                }
                if (!freeSscc && end - pos > -length) {
                    return false;
                }
            }
            if (!add(ai, data.substring(pos, end), freeSscc, ais)) {
                return false;
            }
            pos = end;
        }
        return !ais.isEmpty();
    }

    private static boolean add(String ai, String value, boolean freeSscc, Map<String, String> ais) {
        if (value.isEmpty() || ais.containsKey(ai)) {
            return false;
        }
        if (freeSscc) {
            ais.put(ai, value);
            return true;
        }
        boolean numeric = ai.startsWith("0") || ai.startsWith("3") || ai.startsWith("41")
                || ai.equals("20") || (ai.startsWith("1") && !ai.equals("10"));
        if (numeric ? !value.matches("\\d+") : !CSET82.matcher(value).matches()) {
            return false;
        }
        if ((ai.equals("00") || ai.equals("01") || ai.equals("02")) && !isCheckDigitValid(value)) {
            return false;
        }
        if (ai.matches("1[1-7]") && GS1.toDate(value) == null) {
            return false;
        }
        ais.put(ai, value);
        return true;
    }

    /** How many digits the AI starting at pos has, from its first two digits; -1 when none is known. */
    private static int aiLength(String data, int pos) {
        if (pos + 2 > data.length()) {
            return -1;
        }
        String prefix = data.substring(pos, pos + 2);
        if (!prefix.matches("\\d\\d")) {
            return -1;
        }
        if (prefix.matches("0[0-3]|1[0-7]|2[0-2]|30|37|9\\d")) {
            return 2;
        }
        if (prefix.matches("2[3-5]|4[0-2]|71")) {
            return 3;
        }
        if (prefix.matches("3[1-69]|70|72|8[0-2]")) {
            return 4;
        }
        return -1;
    }

    /** A plain EAN-8, UPC-A, EAN-13 or GTIN-14 (right length and check digit). */
    private static boolean isProductCode(String data) {
        return data.matches("\\d{8}|\\d{12,14}") && isCheckDigitValid(data);
    }

    private static boolean isCheckDigitValid(String digits) {
        if (!digits.matches("\\d{2,}")) {
            return false;
        }
        int sum = 0;
        int weight = 3;
        for (int i = digits.length() - 2; i >= 0; i--) {
            sum += (digits.charAt(i) - '0') * weight;
            weight = 4 - weight;
        }
        return (10 - sum % 10) % 10 == digits.charAt(digits.length() - 1) - '0';
    }
}
