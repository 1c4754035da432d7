package com.prirovex.concertados.scanner.model;

/**
 * Static helpers that normalise raw scanner input to 13 characters and test the EAN-13 check
 * digit.
 */
public class EAN13Barcode
{

    /**
     * extracts the EAN13 from the input
     * returns an empty string if the input is empty after removing line breaks
     *
     * @param barcodeString raw scanned input
     * @return the extracted barcode, left-padded with zeros to 13 characters
     */
    public static String extractBarcode(String barcodeString)
    {
        String result = "";

        // Line breaks are stripped first so a trailing newline from the scanner does not count
        // toward the length tests below.
        barcodeString = barcodeString.replaceAll("[\n\r]", "");
        if (barcodeString.length() > 0)
        {
            // Input ending in a digit and at least 13 long keeps its last 13 characters, e.g.
            // "X1234567890123" gives "1234567890123".
            if (isDigit(barcodeString.charAt(barcodeString.length() - 1)) && barcodeString.length() >= 13)
            {
                result = barcodeString.substring(barcodeString.length() - 13, barcodeString.length());
            }
            else
            {
                // the format is not unique: it is either 12 digits
                // OR 12 digits followed by a trailing character
                if (barcodeString.charAt(barcodeString.length() - 1) == ' ' & barcodeString.length() == 13)
                {
                    // Exactly 13 characters ending in a space: drop the space, leaving 12
                    // characters that are zero-padded below.
                    result = barcodeString.substring(barcodeString.length() - 13, barcodeString.length() - 1);
                }
                else if (barcodeString.length() >= 14)
                {
                    // take the last 14 characters without the trailing one
                    result = barcodeString.substring(barcodeString.length() - 14, barcodeString.length() - 1);
                }
                else
                {
                    // Short input is kept as is and padded below, e.g. "12345" becomes
                    // "0000000012345".
                    result = barcodeString;
                }
            }

            // if the length of the input barcode is too short, fill it with 0 padding
            if (result.length() < 13)
            {
                result = fillWithCeros(result);
            }
        }

        return result;
    }

    private static String fillWithCeros(String input)
    {
        while (input.length() < 13)
        {
            input = "0" + input;
        }
        return input;
    }

    /**
     * Only a 13-character string can pass, and its last character must equal the check digit of
     * the first 12.
     */
    public static boolean isValidEAN13Barcode(String barcode)
    {
        if (barcode.length() != 13)
        {
            return false;
        }

        String barcodeWithoutLastSymbol = barcode.substring(0, 12);
        char lastDigit = barcode.charAt(12);

        // checkSum gives -1 on a non-digit, which never equals a one-character string, so such
        // input fails.
        int computedCheckSumAsInt = checkSum(barcodeWithoutLastSymbol);
        String computedCheckSum = String.valueOf(computedCheckSumAsInt);
        String control = String.valueOf(lastDigit);
        // barcode is valid if last digit in the original string is equal to
        // computed checkSum
        return computedCheckSum.equals(control);
    }


    /**
     * return computes the check sum for a given barcode
     *
     * @param barcodeWithoutLastSymbol string containing barcode without the last number
     * @return checksum, -1 on invalid input
     */
    private static int checkSum(String barcodeWithoutLastSymbol)
    {
        // Digits are weighted 1 and 3 alternately, starting with 1 on the leftmost digit.
        // The checksum is the difference between the weighted sum and the next multiple of ten.

        int sum = 0;
        for (int i = 0; i < barcodeWithoutLastSymbol.length(); i++)
        {
            try
            {
                sum += Integer.parseInt(String.valueOf(barcodeWithoutLastSymbol.charAt(i)))
                        * ((i % 2 == 0) ? 1 : 3);
            }
            catch (NumberFormatException e)
            {
                return -1;
            }
        }

        // Example: a weighted sum of 89 gives 10 - 9 = 1. A sum of 90 gives 10, which is mapped to
        // 0.
        sum = 10 - sum % 10;
        return (sum != 10 ? sum : 0);
    }


    // left-pads the barcode with zeros up to 13 characters
    public static String padLeftWithZeros(String barcode)
    {
        // Each call adds one zero. Input of 13 or more characters is returned unchanged.
        if (barcode.length() < 13)
        {
            return padLeftWithZeros("0" + barcode);
        }
        return barcode;
    }

    /**
     * null and empty input come back as given. Otherwise the padded form is used only when it
     * passes the check digit test.
     */
    public static String padLeft(String eanBarcode)
    {
        if (eanBarcode == null)
        {
            return eanBarcode;
        }

        // the padded barcode is only used if padding makes an invalid barcode valid
        if (!eanBarcode.isEmpty() && !isValidEAN13Barcode(eanBarcode))
        {
            String eanBarcodePadded = padLeftWithZeros(eanBarcode);
            if (isValidEAN13Barcode(eanBarcodePadded))
            {
                return eanBarcodePadded;
            }
        }

        // default, just return the barcode
        return eanBarcode;
    }

    /**
     * Accepts only ASCII '0' to '9', unlike Character.isDigit, which also accepts other Unicode
     * digits.
     */
    private static boolean isDigit(char c)
    {
        if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' ||
                c == '5' || c == '6' || c == '7' || c == '8' || c == '9')
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
