<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- volume-get-iter: volInfo=<vserver>###<volume>:<instance uuid>###<aggregate name> -->
<xsl:template match="/">
<xsl:for-each select="results/attributes-list/volume-attributes/volume-id-attributes">
<xsl:text>volInfo=</xsl:text><xsl:value-of select="owning-vserver-name"/>###<xsl:value-of select="name"/>:<xsl:value-of select="instance-uuid"/>###<xsl:value-of select="containing-aggregate-name"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
