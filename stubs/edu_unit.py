#!/usr/bin/env python3
"""Stand-in for the screwdriver control unit (a device, not rebuilt here).

Usage: edu_unit.py PORT [FILE]

Opens a pseudo-terminal and links PORT to it, so the program can load from PORT as from the
unit's serial port. Answers "start" with "EDU STUB" and "read" with the programs of FILE, the
unit's text format (default: the factory defaults), in CR LF lines, sent at the pace of the unit's
9600 baud line (960 bytes a second, in small pieces), so the download takes a few seconds and can
be cancelled. Runs until it is stopped.
"""
import os
import pty
import select
import signal
import sys
import termios
import tty

# 9600 baud 8N1 carries 960 bytes a second: 48 bytes every 50 ms
PIECE_BYTES = 48
PIECE_SECONDS = 0.05
DEFAULTS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources", "FactoryDefaults.txt")


def main():
    port = sys.argv[1]
    with open(sys.argv[2] if len(sys.argv) > 2 else DEFAULTS) as f:
        text = "".join(line.rstrip("\r\n") + "\r\n" for line in f if line.strip())
    master, slave = pty.openpty()
    # raw mode: nothing is echoed or translated; the slave stays open so the link never dangles
    tty.setraw(slave)
    if os.path.lexists(port):
        os.remove(port)
    os.symlink(os.ttyname(slave), port)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print("EDU stand-in on %s (%s)" % (port, os.ttyname(slave)), flush=True)
    received = b""
    pending = b""
    try:
        while True:
            # a piece of the pending answer leaves each PIECE_SECONDS, as fast as the line carries it
            if not select.select([master], [], [], PIECE_SECONDS if pending else None)[0]:
                pending = pending[os.write(master, pending[:PIECE_BYTES]):]
                continue
            received += os.read(master, 1024)
            while b"\n" in received:
                line, received = received.split(b"\n", 1)
                command = line.strip().decode("ascii", "replace")
                if command == "start":
                    # a new session: what was sent but not read (after a cancel) is gone, as on a line
                    pending = b""
                    termios.tcflush(slave, termios.TCIFLUSH)
                    os.write(master, b"EDU STUB\r\n")
                elif command == "read":
                    pending = text.encode("ascii")
    finally:
        os.remove(port)


if __name__ == "__main__":
    main()
