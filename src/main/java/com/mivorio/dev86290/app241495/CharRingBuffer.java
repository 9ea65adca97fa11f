/*
 * Fixed-capacity circular char buffer whose length is a power of two, so index wrap-around is a
 * bitwise AND with mask. Adding at either end of a full buffer overwrites the element at the
 * opposite end instead of growing.
 */
package com.mivorio.dev86290.app241495;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{
	int size;
	int head;
	final char [] buffer;
	int mask;

	public CharRingBuffer(int numElements)
	{
		// Requests under 4 become 4; otherwise 5 becomes 4 after the decrement, 7 after the
		// shifts, then 8, while an exact power such as 16 stays 16.
		if (numElements < 4)
			numElements = 4;
		else
		{
			// Round up to the next power of 2 >= numElements.
			numElements -= 1;
			numElements |= numElements >>> 1;
			numElements |= numElements >>> 2;
			numElements |= numElements >>> 4;
			numElements |= numElements >>> 8;
			numElements |= numElements >>> 16;
			numElements += 1;
		}

		buffer = new char[numElements];
		mask = buffer.length - 1;
	}

	public final int freeSpace()
	{
		return buffer.length - size;
	}

	public final void addFirst(final char e)
	{
		// The AND also wraps the index -1 at head 0 to the last slot; when full, that slot held
		// the last element, which is lost.
		head = (head - 1) & mask;
		buffer[head] = e;
		if( size != buffer.length )
			size++;
	}

	public final boolean startsWith(final CharSequence test)
	{
		if( size >= test.length() )
		{
			final int length = test.length();
			final int head = this.head;
			// Matching starts size minus test length past head, so the test is compared with the
			// chars at the tail end: contents abcd match cd, not ab. An empty test always matches.
			final int start = head + size - test.length();
			for( int i = 0; i < length; i++ )
				if( buffer[(start + i) & mask] != test.charAt(i) )
					return false;
			return true;
		}
		return false;
	}

	public final boolean startsWith(final char [] test)
	{
		if( size >= test.length )
		{
			final int length = test.length;
			final int head = this.head;
			final int start = head + size - test.length;
			for( int i = 0; i < length; i++ )
				if( buffer[(start + i) & mask] != test[i] )
					return false;
			return true;
		}
		return false;
	}

	public final char removeFirst()
	{
		if( size == 0 )
			throw new NoSuchElementException();

		final char result = buffer[head];
		head = (head + 1) & mask;
		size--;
		return result;
	}

	public final boolean addLast(final char e)
	{
		final int i = (head + size) & mask;
		buffer[i] = e;
		if( size == buffer.length )
			head = (head + 1) & mask;
		else
			size++;
		return true;
	}

	public final char peekFirst()
	{
		return size == 0 ? 0 : buffer[head];
	}

	public final char peekLast()
	{
		return size == 0 ? 0 : buffer[(head + size - 1) & mask];
	}

	public final String toString()
	{
		final char [] copy = new char[size];
		if( size > 0 )
		{
			// Example: capacity 8, head 6, size 4 gives tail 2, so slots 6-7 then 0-1 are copied.
			// A full buffer has tail equal to head and goes to the head 0 branch or the wrapped
			// branch.
			final int tail = (head + size) & mask;
			if( head < tail )
				System.arraycopy(buffer, head, copy, 0, size);
			else if( head == 0 )
				System.arraycopy(buffer, 0, copy, 0, size);
			else if( head >= tail )
			{
				final int rightSize = buffer.length - head;
				System.arraycopy(buffer, head, copy, 0, rightSize);
				System.arraycopy(buffer, 0, copy, rightSize, tail);
			}
		}
		return new String(copy);
	}
}
