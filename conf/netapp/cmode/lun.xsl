<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- lun-get-iter: the records of the LUNs in volume vol of vserver; uuid: the volume's uuid.
     a:path is followed by the line the code inserts: a:type, from the LUN's initiator groups -->
<xsl:param name="system"/>
<xsl:param name="vserver"/>
<xsl:param name="vol"/>
<xsl:param name="uuid"/>
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/lun-info[vserver = $vserver and volume = $vol]">R:naLun#<xsl:value-of select="$system"/>^<xsl:value-of select="vserver"/>:<xsl:value-of select="path"/>
a:path=<xsl:value-of select="path"/>
a:size=<xsl:value-of select="size"/>
a:sizeUsed=<xsl:value-of select="size-used"/>
a:online=<xsl:value-of select="online"/>
a:mapped=<xsl:value-of select="mapped"/>
a:serialNumber=<xsl:value-of select="serial-number"/>
a:multiprotocolType=<xsl:value-of select="multiprotocol-type"/>
r:naSystem#<xsl:value-of select="$system"/>
r:naVserver#<xsl:value-of select="$system"/>^<xsl:value-of select="vserver"/>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="$uuid"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
