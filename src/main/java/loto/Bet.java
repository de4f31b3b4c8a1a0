/*
 * Holds one lottery bet of quantity distinct numbers, normally in ascending order. Bets come from
 * random draws, an int array or a delimited string; all but the unsorted array path go through
 * sortNumbers, and toDelimitedString writes the text the string constructor parses.
 */
package loto;

import java.util.Random;

public class Bet {
	private int[] numbers;
	public static int minNumber, maxNumber, quantity;
	public static String separator;
	private static Random random;
	
	static {
		minNumber = 1;
		maxNumber = 49;
		quantity = 6;
		separator = ":";
		random = new Random();
	}
	
	public Bet() {
		numbers = new int[quantity];
		numbers = generateNumbers();
	}
	
	public Bet(int[] pNumbers) {
		this(pNumbers, true);
	}
	
	/**
	 * Reads indices 0 to 5, so the array needs at least six elements.
	 */
	public Bet(int[] pNumbers, boolean pSort) {
		this(pNumbers[0], pNumbers[1], pNumbers[2], pNumbers[3], pNumbers[4], pNumbers[5], pSort);
	}
	
	private Bet(int pA, int pB, int pC, int pD, int pE, int pF, boolean pSort) {
		numbers = new int[quantity];
		int[] array = new int[]{pA, pB, pC, pD, pE, pF};
		numbers = (pSort) ? sortNumbers(array) : array;
	}
	
	/**
	 * Parses only the first quantity fields, so a DatedBet string with extra fields also fits; a
	 * non-integer field throws NumberFormatException.
	 */
	public Bet(String pDelimitedString) {
		numbers = new int[quantity];
		String[] fields = Util.split(pDelimitedString, separator);
		for (int i = 0; i < quantity; i++)
			numbers[i] = Integer.parseInt(fields[i]);
		numbers = sortNumbers(numbers);
	}
	
	public final int getNumber(int pIndex) {
		return numbers[pIndex];
	}
	
	private int[] generateNumbers() {
		int number = 0;
		int[] newNumbers = new int[quantity];
		boolean ok;
		for (int i = 0; i < quantity; i++) {
			ok = false;
			while (!ok) {
				// Draws 0 to 49; zero and any value already in newNumbers are redrawn, so the
				// result holds distinct values from 1 to 49.
				number = random.nextInt(maxNumber + 1);
				boolean wrong = false;
				if (number != 0) {
					for (int j = 0; j < quantity; j++)
						if (newNumbers[j] == number) wrong = true;
					if (!wrong) ok = true;
				}
			}
			newNumbers[i] = number;
		}
		return sortNumbers(newNumbers);
	}
	
	/**
	 * Each pass takes the smallest remaining value and overwrites its slot in the caller's array
	 * with maxNumber so it is skipped later. Example: {7, 3} gives 3, leaves {7, 49}, then gives
	 * 7.
	 */
	private static int[] sortNumbers(int[] pNumbers) {
		int sorted = maxNumber;
		int count = pNumbers.length;
		int[] newNumbers = new int[pNumbers.length];
		for (int i = 0; i < count; i++) {
			int index = 0;
			for (int j = 0; j < count; j++)
				if (pNumbers[j] < sorted) {
					sorted = pNumbers[j];
					index = j;
				}
			pNumbers[index] = maxNumber;
			newNumbers[i] = sorted;
			sorted = maxNumber;
		}
		return newNumbers;
	}
	
	public String toDelimitedString() {
		String s = "";
		for (int i = 0; i < quantity; i++) {
			s += numbers[i];
			if (i != quantity - 1) s += separator;
		}
		return s;
	}
	
	public String toString() {
		String s = "";
		for (int i = 0; i < quantity; i++) {
			s += numbers[i];
			if (i != quantity - 1) s += "*";
		}
		return s;
	}
}
