#!/usr/bin/env python3
"""Stand-in for the screwdriver control unit (a device, not rebuilt here).

Usage: edu_unit.py PORT [FILE]

Opens a pseudo-terminal and links PORT to it, so the program can load from PORT as from the
unit's serial port. Answers "start" with "EDU STUB" and "read" with the programs of FILE, the
unit's text format (default: the factory defaults), in CR LF lines. Runs until it is stopped.
"""
import os
import pty
import select
import signal
import sys
import tty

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
    try:
        while True:
            select.select([master], [], [])
            received += os.read(master, 1024)
            while b"\n" in received:
                line, received = received.split(b"\n", 1)
                command = line.strip().decode("ascii", "replace")
                if command == "start":
                    os.write(master, b"EDU STUB\r\n")
                elif command == "read":
                    data = text.encode("ascii")
                    while data:
                        data = data[os.write(master, data):]
    finally:
        os.remove(port)


if __name__ == "__main__":
    main()
