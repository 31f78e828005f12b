#!/usr/bin/env python3
"""Stand-in for the Museo hand-held reader (a device, not rebuilt here).

It opens a pseudo-terminal, links its far end at --link (e.g. /dev/COM1 or /dev/ttyACM0, which
needs root, or a path under target/) and answers the reader's $-command protocol from its own
state: the parameter table of --params, 512 bytes of ULE memory, and the 2D imager, which sends
the --image file with XMODEM-1K. Each command it takes is printed on stdout.
"""
import argparse
import os
import pty
import select
import signal
import sys
import time
import tty

ERROR = '!'
IDENT = 'Museo-standin-1.0'
ESC, SOH, STX, EOT, ACK, NAK = 0x1B, 0x01, 0x02, 0x04, 0x06, 0x15


def crc16(data):
    crc = 0
    for byte in data:
        crc ^= byte << 8
        for _ in range(8):
            crc = ((crc << 1) ^ 0x1021) if crc & 0x8000 else crc << 1
    return crc & 0xFFFF


class Reader:
    def __init__(self, fd, params, image):
        self.fd = fd
        self.params = params
        self.image = image
        self.ule = bytearray(b'\xff' * 512)
        self.service = False
        self.menu = False
        self.ready_at = None
        self.image_ready = False
        self.blocks = None
        self.line = b''

    def write(self, data):
        os.write(self.fd, data)

    def reply(self, text):
        self.write(text.encode('latin-1') + b'\r')

    def feed(self, data):
        for byte in data:
            if self.blocks is not None:
                self.xmodem(byte)
            elif byte == ESC:
                if self.menu:
                    self.menu = False
                    self.reply('\n2D boot menu @ 1) upgrade 2) exit')
            elif byte == ord('C') and self.image_ready and not self.line:
                self.image_ready = False
                image = self.image
                if len(image) % 1024:
                    image += b'\x1a' * (1024 - len(image) % 1024)
                self.blocks = [image[i:i + 1024] for i in range(0, len(image), 1024)]
                self.block = 0
                self.send_block()
            elif byte == ord('\r'):
                cmd, self.line = self.line.decode('latin-1'), b''
                if cmd:
                    print('RX ' + cmd, flush=True)
                    answer = self.command(cmd)
                    if answer is not None:
                        self.reply(answer)
            else:
                self.line += bytes([byte])

    def send_block(self):
        if self.block == len(self.blocks):
            self.write(bytes([EOT]))
            return
        num = (self.block + 1) & 0xFF
        data = self.blocks[self.block]
        crc = crc16(data)
        self.write(bytes([STX, num, 255 - num]) + data + bytes([crc >> 8, crc & 0xFF]))

    def xmodem(self, byte):
        if byte == ACK:
            if self.block == len(self.blocks):
                print('image sent', flush=True)
                self.blocks = None
                return
            self.block += 1
        if byte in (ACK, NAK):
            self.send_block()

    def command(self, cmd):
        if cmd.endswith('$!'):
            return '$>' + IDENT
        if cmd.startswith('$+') and cmd.endswith('$-'):
            return '$>'
        if cmd in ('$S', '$R'):
            self.service = cmd == '$S'
            return '$>'
        if cmd in ('$As', '$?#A0', '$?#A1', '$?#A4'):
            return '$>'
        if cmd == '$a':
            return '$>' + ','.join(code + value for code, value in self.params.items())
        if cmd == '$u':
            return '$>' + self.ule.hex().upper()
        if cmd == '$?#FF':
            self.menu = True
            self.ready_at = None
            self.image_ready = False
            return None
        if cmd == '$?#R1':
            self.ready_at = time.time() + 0.5
            return '$>'
        if cmd == '$?#R0':
            self.ready_at = None
            self.image_ready = False
            return '$>'
        try:
            if cmd.startswith('$U'):
                return self.write_ule(cmd[2:])
            if cmd.startswith('$c'):
                return self.read_params(cmd[1:].split(','))
            if cmd.startswith('$C'):
                return self.write_params(cmd[1:].split(','))
        except ValueError:
            pass
        return ERROR

    def write_ule(self, text):
        addr, length, data = int(text[0:4], 16), int(text[4:8], 16), bytes.fromhex(text[8:])
        if len(data) != length or addr + length > len(self.ule):
            return ERROR
        self.ule[addr:addr + length] = data
        return '$>'

    def read_params(self, items):
        if any(not item.startswith('c') for item in items):
            return ERROR
        return '$' + ','.join('>' + self.params[item[1:]] if item[1:] in self.params else '!'
                              for item in items)

    def write_params(self, items):
        if any(not item.startswith('C') or item[1:5] not in self.params for item in items):
            return ERROR
        for item in items:
            self.params[item[1:5]] = item[5:]
        return '$>'

    def tick(self):
        if self.ready_at is not None and time.time() >= self.ready_at:
            self.ready_at = None
            self.image_ready = True
            self.reply('$?#IR')


def load_params(path):
    params = {}
    with open(path) as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith('#'):
                code, _, value = line.partition('=')
                params[code.strip()] = value.strip()
    return params


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--link', required=True, help='path where the port appears')
    parser.add_argument('--params', required=True, help='file of CODE=VALUE lines')
    parser.add_argument('--image', required=True, help='file the 2D imager sends')
    args = parser.parse_args()

    with open(args.image, 'rb') as f:
        image = f.read()
    master, slave = pty.openpty()
    # the far end stays open here too, so a client can close and reopen the port
    tty.setraw(slave)
    if os.path.lexists(args.link):
        os.remove(args.link)
    os.symlink(os.ttyname(slave), args.link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    reader = Reader(master, load_params(args.params), image)
    print('ready ' + args.link, flush=True)
    try:
        while True:
            if select.select([master], [], [], 0.05)[0]:
                reader.feed(os.read(master, 4096))
            reader.tick()
    finally:
        os.remove(args.link)


if __name__ == '__main__':
    main()
